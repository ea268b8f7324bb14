// Stand-in for the MCP server add-on's origin of an agent's call.
package io.melbetro.mcp.server.constant;

public enum Origin {
  MENTION, PROPOSAL
}
