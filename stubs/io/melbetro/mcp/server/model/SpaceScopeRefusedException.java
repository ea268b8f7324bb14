// Stand-in for the MCP server add-on's refusal of a call outside an agent's space.
package io.melbetro.mcp.server.model;

public class SpaceScopeRefusedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public SpaceScopeRefusedException(String message) {
    super(message);
  }

}
