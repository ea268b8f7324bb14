// Stand-in for the MCP server add-on's definition of a tool.
package io.melbetro.mcp.server.model;

public class SimpleToolDefinition {

  private final String                name;

  private final String                description;

  private final String                inputSchema;

  private final Annotations           annotations;

  private final SpaceScopeDeclaration spaceScope;

  public SimpleToolDefinition(String name,
                              String description,
                              String inputSchema,
                              Annotations annotations,
                              SpaceScopeDeclaration spaceScope) {
    this.name = name;
    this.description = description;
    this.inputSchema = inputSchema;
    this.annotations = annotations;
    this.spaceScope = spaceScope;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /** The input schema as JSON text. */
  public String getInputSchema() {
    return inputSchema;
  }

  public Annotations getAnnotations() {
    return annotations;
  }

  /** The space scope, null when the tool declares none. */
  public SpaceScopeDeclaration getSpaceScope() {
    return spaceScope;
  }

  /** The tool's hints. */
  public record Annotations(Boolean readOnlyHint) {
  }

}
