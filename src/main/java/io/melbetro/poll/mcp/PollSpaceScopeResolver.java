package io.melbetro.poll.mcp;

import io.melbetro.mcp.server.plugin.SpaceScopeResolver;
import io.melbetro.poll.service.PollService;

import org.springframework.stereotype.Component;

/** Resolves a poll id to the id of the space it lives in. */
@Component
public class PollSpaceScopeResolver implements SpaceScopeResolver {

  private final PollService pollService;

  public PollSpaceScopeResolver(PollService pollService) {
    this.pollService = pollService;
  }

  @Override
  public String getName() {
    return "poll";
  }

  /** The poll's space id, null for a poll of no space, an unknown or malformed id or a failing lookup. */
  @Override
  public Long spaceOf(String objectId) {
    if (objectId == null || !objectId.matches("\\d+")) {
      return null;
    }
    try {
      long spaceId = pollService.getPollSpaceId(Long.parseLong(objectId));
      return spaceId == 0 ? null : spaceId;
    } catch (RuntimeException e) {
      return null;
    }
  }

}
