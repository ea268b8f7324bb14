// Stand-in for the MCP server add-on's identity that a tool call runs under.
package io.melbetro.mcp.server.model;

import io.melbetro.mcp.server.constant.Origin;

public class ActingIdentity {

  private final String agentName;

  private final Origin origin;

  private final Long   spaceId;

  private ActingIdentity(String agentName, Origin origin, Long spaceId) {
    this.agentName = agentName;
    this.origin = origin;
    this.spaceId = spaceId;
  }

  /** An agent asked with the given origin, scoped to the space, or to none when null. */
  public static ActingIdentity agent(String agentName, String agentType, Origin origin, Long spaceId) {
    return new ActingIdentity(agentName, origin, spaceId);
  }

  public String getAgentName() {
    return agentName;
  }

  public Origin getOrigin() {
    return origin;
  }

  public Long getSpaceId() {
    return spaceId;
  }

}
