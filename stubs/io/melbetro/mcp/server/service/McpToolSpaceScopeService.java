// Stand-in for the MCP server add-on's scoper: enforces a tool's space_scope on a space-scoped agent's call.
package io.melbetro.mcp.server.service;

import io.melbetro.mcp.server.constant.Origin;
import io.melbetro.mcp.server.model.ActingIdentity;
import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.model.SpaceScopeDeclaration;
import io.melbetro.mcp.server.model.SpaceScopeRefusedException;
import io.melbetro.mcp.server.plugin.SpaceScopeResolver;

import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ObjectNode;

public class McpToolSpaceScopeService {

  private static final JsonMapper                  MAPPER = JsonMapper.builder().build();

  private final ObjectProvider<SpaceScopeResolver> resolvers;

  public McpToolSpaceScopeService(ObjectProvider<SpaceScopeResolver> resolvers) {
    this.resolvers = resolvers;
  }

  public static boolean isReadTool(SimpleToolDefinition tool) {
    return tool.getAnnotations() != null && Boolean.TRUE.equals(tool.getAnnotations().readOnlyHint());
  }

  /**
   * The arguments to run the tool with: unchanged when accepted, with the space filled in when the
   * scope says so.
   *
   * @throws SpaceScopeRefusedException when the call leaves the identity's space
   */
  public String enforce(String toolName, SimpleToolDefinition tool, String arguments, ActingIdentity identity) {
    Long spaceId = identity.getSpaceId();
    if (spaceId == null) {
      return arguments;
    }
    SpaceScopeDeclaration scope = tool.getSpaceScope();
    if (scope == null) {
      throw refused(toolName, identity, "it declares no space scope");
    }
    if (!isReadTool(tool) && identity.getOrigin() != Origin.PROPOSAL) {
      throw refused(toolName, identity, "a write needs a proposal");
    }
    ObjectNode values = (ObjectNode) MAPPER.readTree(arguments == null || arguments.isBlank() ? "{}" : arguments);
    for (Map.Entry<String, JsonNode> value : values.properties()) {
      if (!accepts(scope, value.getKey(), value.getValue())) {
        throw refused(toolName, identity, "argument " + value.getKey() + " is not accepted");
      }
    }
    if (scope.isSpaceKind()) {
      JsonNode space = values.get(scope.getSpaceArg());
      if (space != null && !space.isNull()) {
        if (!spaceId.toString().equals(space.asString())) {
          throw refused(toolName, identity, "space " + space.asString() + " is outside the scope");
        }
        return arguments;
      }
      if (!scope.isUseScopeWhenAbsent()) {
        throw refused(toolName, identity, "the space is missing");
      }
      values.put(scope.getSpaceArg(), spaceId);
      return MAPPER.writeValueAsString(values);
    }
    if (scope.isObjectKind()) {
      JsonNode object = values.get(scope.getObjectArg());
      String objectId = object == null || object.isNull() ? null : object.asString();
      Long objectSpaceId = resolvers.orderedStream()
                                    .filter(resolver -> scope.getResolver().equals(resolver.getName()))
                                    .findFirst()
                                    .map(resolver -> resolver.spaceOf(objectId))
                                    .orElse(null);
      if (spaceId.equals(objectSpaceId)) {
        return arguments;
      }
      throw refused(toolName, identity, scope.getObjectArg() + " " + objectId + " is outside the scope");
    }
    throw refused(toolName, identity, "its space scope is of no known kind");
  }

  private static boolean accepts(SpaceScopeDeclaration scope, String name, JsonNode value) {
    return name.equals(scope.getSpaceArg()) || name.equals(scope.getObjectArg())
        || scope.getAllowedArgs() != null && scope.getAllowedArgs().contains(name)
        || scope.getFalseOnlyArgs() != null && scope.getFalseOnlyArgs().contains(name) && value.isBoolean() && !value.asBoolean();
  }

  private static SpaceScopeRefusedException refused(String toolName, ActingIdentity identity, String reason) {
    return new SpaceScopeRefusedException(identity.getAgentName() + " may not call " + toolName + " in space "
        + identity.getSpaceId() + ": " + reason);
  }

}
