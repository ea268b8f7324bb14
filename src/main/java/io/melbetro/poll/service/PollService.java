/*
 * Answers questions about polls on top of PollStorage, using SpaceService for access.
 * getPollSpaceId reads a poll's space with no access check, for the MCP scope resolver. The option
 * and vote counts first pass checkCanView, which throws IllegalAccessException unless the user
 * belongs to the poll's space.
 */
package io.melbetro.poll.service;

import io.melbetro.poll.model.Poll;
import io.melbetro.poll.storage.PollStorage;

import org.exoplatform.services.security.Identity;
import org.exoplatform.social.core.space.model.Space;
import org.exoplatform.social.core.space.spi.SpaceService;
import org.springframework.stereotype.Service;

@Service
public class PollService {

  private final PollStorage  pollStorage;

  private final SpaceService spaceService;

  public PollService(PollStorage pollStorage, SpaceService spaceService) {
    this.pollStorage = pollStorage;
    this.spaceService = spaceService;
  }

  /** The id of the poll's space, 0 when there is no such poll. */
  public long getPollSpaceId(long pollId) {
    Poll poll = pollStorage.getPollById(pollId);
    // A result of 0 cannot be told apart from a poll stored with space 0; PollSpaceScopeResolver
    // turns both into null.
    return poll == null ? 0 : poll.getSpaceId();
  }

  public int getPollOptionsNumber(long pollId, Identity user) throws IllegalAccessException {
    checkCanView(pollId, user);
    // The guard reads the poll once and the count runs as a second query; a poll deleted in
    // between gives a count of 0.
    return pollStorage.countPollOptions(pollId);
  }

  public int getPollTotalVotes(long pollId, Identity user) throws IllegalAccessException {
    checkCanView(pollId, user);
    return pollStorage.countPollVotes(pollId);
  }

  /** Only a member of the poll's space may see it. */
  private void checkCanView(long pollId, Identity user) throws IllegalAccessException {
    Poll poll = pollStorage.getPollById(pollId);
    Space space = poll == null ? null : spaceService.getSpaceById(String.valueOf(poll.getSpaceId()));
    // A null space covers both an unknown poll and a poll whose space SpaceService does not know.
    // Poll 2 in the example host is one such poll, since space 2 is never added.
    if (space == null || !spaceService.isMember(space, user.getUserId())) {
      throw new IllegalAccessException("User " + user.getUserId() + " may not see poll " + pollId);
    }
  }

}
