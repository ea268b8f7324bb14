// Stand-in for the MCP server add-on's reading of a tool definitions file.
package io.melbetro.mcp.server.util;

import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.model.SpaceScopeDeclaration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

public class McpToolUtils {

  private static final JsonMapper MAPPER = JsonMapper.builder().build();

  private McpToolUtils() {
  }

  /** The tools of a definitions file, {"tools": [...]}. */
  public static List<SimpleToolDefinition> parseToolDefinitions(URL definitions) {
    try (InputStream content = definitions.openStream()) {
      List<SimpleToolDefinition> tools = new ArrayList<>();
      for (JsonNode tool : MAPPER.readTree(content).path("tools")) {
        JsonNode scope = tool.path("space_scope");
        tools.add(new SimpleToolDefinition(tool.path("name").asString(),
                                           tool.path("description").asString(),
                                           tool.path("inputSchema").toString(),
                                           MAPPER.treeToValue(tool.path("annotations"), SimpleToolDefinition.Annotations.class),
                                           scope.isObject() ? MAPPER.treeToValue(scope, SpaceScopeDeclaration.class) : null));
      }
      return tools;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

}
