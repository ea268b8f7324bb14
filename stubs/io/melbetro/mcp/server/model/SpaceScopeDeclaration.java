// Stand-in for the MCP server add-on's space_scope declaration of a tool.
package io.melbetro.mcp.server.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpaceScopeDeclaration {

  @JsonProperty("kind")
  private String       kind;

  @JsonProperty("space_arg")
  private String       spaceArg;

  @JsonProperty("object_arg")
  private String       objectArg;

  @JsonProperty("resolver")
  private String       resolver;

  @JsonProperty("when_absent")
  private String       whenAbsent;

  @JsonProperty("allowed_args")
  private List<String> allowedArgs;

  @JsonProperty("false_only_args")
  private List<String> falseOnlyArgs;

  public String getSpaceArg() {
    return spaceArg;
  }

  public String getObjectArg() {
    return objectArg;
  }

  public String getResolver() {
    return resolver;
  }

  public String getWhenAbsent() {
    return whenAbsent;
  }

  public List<String> getAllowedArgs() {
    return allowedArgs;
  }

  public List<String> getFalseOnlyArgs() {
    return falseOnlyArgs;
  }

  public boolean isSpaceKind() {
    return "space".equals(kind);
  }

  public boolean isObjectKind() {
    return "object".equals(kind);
  }

  /** An absent space argument is filled with the identity's space. */
  public boolean isUseScopeWhenAbsent() {
    return "use_scope".equals(whenAbsent);
  }

  /** A space kind names its argument, an object kind its argument and resolver; a write has no fallback. */
  public boolean isWellFormedFor(boolean write) {
    boolean named = isSpaceKind() ? spaceArg != null : isObjectKind() && objectArg != null && resolver != null;
    return named && !(write && whenAbsent != null);
  }

}
