/*
 * Records each poll vote broadcast on VOTE_POLL_EVENT as a Poll/votePoll analytics statistic.
 * Spring builds the listener from constructor-injected platform and poll services, and register
 * attaches it to the ListenerService once construction is done. onEvent takes the voter's user
 * name and the poll from the event. It then fills a StatisticData with the voter's identity id,
 * the poll's space, the poll's fields and its option and vote counts from PollService, and hands
 * it to AnalyticsUtils. Nothing is recorded unless the analytics profile is active.
 */
package io.melbetro.poll.listener;

import io.melbetro.analytics.model.StatisticData;
import io.melbetro.analytics.utils.AnalyticsUtils;
import io.melbetro.poll.model.Poll;
import io.melbetro.poll.service.PollService;

import org.exoplatform.container.ExoContainer;
import org.exoplatform.services.listener.Event;
import org.exoplatform.services.listener.Listener;
import org.exoplatform.services.listener.ListenerService;
import org.exoplatform.services.security.Identity;
import org.exoplatform.social.core.manager.IdentityManager;
import org.exoplatform.social.core.space.spi.SpaceService;
import org.springframework.stereotype.Component;

import jakarta.annotation.PostConstruct;

/** Stores each vote as an analytics statistic, under the analytics profile. */
@Component
public class AnalyticsPollListener extends Listener<String, Poll> {

  /**
   * Broadcasters must use exactly this name; the example host and its test pass the same literal
   * string.
   */
  public static final String    VOTE_POLL_EVENT = "melbetro.poll.votePoll";

  private final ListenerService listenerService;

  private final IdentityManager identityManager;

  private final SpaceService    spaceService;

  private final PollService     pollService;

  public AnalyticsPollListener(ListenerService listenerService,
                               IdentityManager identityManager,
                               SpaceService spaceService,
                               PollService pollService) {
    this.listenerService = listenerService;
    this.identityManager = identityManager;
    this.spaceService = spaceService;
    this.pollService = pollService;
  }

  @PostConstruct
  public void register() {
    // This runs after the constructor, so the listener only hears events fired once the context is
    // refreshed.
    listenerService.addListener(VOTE_POLL_EVENT, this);
  }

  /** The event's source is the voter's user name, its data the poll. */
  @Override
  public void onEvent(Event<String, Poll> event) throws Exception {
    // The profile is checked before any lookup, so without analytics a vote costs no identity,
    // space or database reads.
    if (!ExoContainer.hasProfile("analytics")) {
      return;
    }
    String userName = event.getSource();
    Poll poll = event.getData();
    // PollService checks this identity's user id against the space members. A voter outside the
    // poll's space therefore makes the count calls throw IllegalAccessException, which leaves
    // onEvent before anything is stored.
    Identity voter = new Identity(userName);

    StatisticData statisticData = new StatisticData();
    statisticData.setModule("Poll");
    statisticData.setOperation("votePoll");
    // The identity id must be a numeric string, or Long.parseLong throws NumberFormatException.
    statisticData.setUserId(Long.parseLong(identityManager.getOrCreateUserIdentity(userName).getId()));
    // The space is looked up by the poll's numeric space id written as text; for example, space 1
    // becomes "1".
    AnalyticsUtils.addSpaceStatistics(statisticData, spaceService.getSpaceById(String.valueOf(poll.getSpaceId())));
    statisticData.addParameter("pollId", poll.getId());
    statisticData.addParameter("activityId", poll.getActivityId());
    statisticData.addParameter("pollCreatedDate", poll.getCreatedDate());
    statisticData.addParameter("pollEndDate", poll.getEndDate());
    // The counts come from two separate queries, each preceded by its own membership check.
    statisticData.addParameter("pollOptionsNumber", pollService.getPollOptionsNumber(poll.getId(), voter));
    statisticData.addParameter("pollTotalVotes", pollService.getPollTotalVotes(poll.getId(), voter));
    AnalyticsUtils.addStatisticData(statisticData);
  }

}
