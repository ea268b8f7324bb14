// Stand-in for the MCP server add-on's resolver of an object to the space it lives in.
package io.melbetro.mcp.server.plugin;

public interface SpaceScopeResolver {

  /** The name that a tool's space_scope gives as its resolver. */
  String getName();

  /** The id of the object's space, null when it has none or is unknown. */
  Long spaceOf(String objectId);

}
