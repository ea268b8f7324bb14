/*
 * Checks that AnalyticsPollListener turns a vote event into one stored statistic tagged with the
 * voter's identity and the poll's space. The identity, space and poll services are Mockito mocks
 * injected into the listener. Static methods of ExoContainer and AnalyticsUtils are mocked only
 * inside the try block. There the analytics profile reads as enabled, and the statistic handed to
 * addStatisticData is captured rather than acted on.
 */
package io.melbetro.poll.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import io.melbetro.analytics.model.StatisticData;
import io.melbetro.analytics.utils.AnalyticsUtils;
import io.melbetro.poll.model.Poll;
import io.melbetro.poll.service.PollService;

import java.util.Date;

import org.exoplatform.container.ExoContainer;
import org.exoplatform.services.listener.Event;
import org.exoplatform.social.core.identity.model.Identity;
import org.exoplatform.social.core.manager.IdentityManager;
import org.exoplatform.social.core.space.model.Space;
import org.exoplatform.social.core.space.spi.SpaceService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
class AnalyticsPollListenerTest {

  @Mock
  private IdentityManager identityManager;

  @Mock
  private SpaceService    spaceService;

  @Mock
  private PollService     pollService;

  @InjectMocks
  private AnalyticsPollListener listener;

  @Test
  void aVoteIsStoredWithTheSpaceOfItsPoll() throws Exception { // NOSONAR
    Poll poll = new Poll();
    poll.setId(7L);
    // The poll holds space id 42 as a long while the stub below expects the string "42". With
    // MockitoExtension's strict stubbing, an unused stub fails the test, so the listener must make
    // that lookup.
    poll.setSpaceId(42L);
    poll.setActivityId(99L);
    poll.setCreatedDate(new Date(1700000000000L));
    poll.setEndDate(new Date(1700086400000L));

    Space space = new Space();
    space.setId("42");
    space.setPrettyName("team");
    space.setMembers(new String[] { "john", "mary" });

    when(spaceService.getSpaceById("42")).thenReturn(space);
    // The identity id "3" is what the final assertion expects as the user id, so the voter "john"
    // must be resolved through this call.
    when(identityManager.getOrCreateUserIdentity("john")).thenReturn(new Identity("3"));
    // any() matchers leave the arguments unchecked; these counts only need to be non-null for the
    // listener to proceed.
    when(pollService.getPollOptionsNumber(anyLong(), any())).thenReturn(2);
    when(pollService.getPollTotalVotes(anyLong(), any())).thenReturn(1);

    ArgumentCaptor<StatisticData> stored = ArgumentCaptor.forClass(StatisticData.class);
    // Static mocks live only until this try-with-resources closes, so both verifications must run
    // inside it.
    try (MockedStatic<ExoContainer> container = mockStatic(ExoContainer.class);
        MockedStatic<AnalyticsUtils> analytics = mockStatic(AnalyticsUtils.class)) {
      container.when(() -> ExoContainer.hasProfile("analytics"))
               .thenReturn(true);
      // Only addSpaceStatistics keeps its real behaviour; addStatisticData and the other
      // AnalyticsUtils statics do nothing, so the captured object holds whatever the listener and
      // this real call set on it.
      analytics.when(() -> AnalyticsUtils.addSpaceStatistics(any(), any()))
               .thenCallRealMethod();

      // Event source "john" is the voter and the event data is the poll voted on.
      listener.onEvent(new Event<>("melbetro.poll.votePoll", "john", poll));

      analytics.verify(() -> AnalyticsUtils.addStatisticData(stored.capture()));
      // same(space) requires the exact Space instance returned by the stubbed getSpaceById, not an
      // equal copy.
      analytics.verify(() -> AnalyticsUtils.addSpaceStatistics(any(StatisticData.class), same(space)));
    }

    StatisticData data = stored.getValue();
    assertEquals("votePoll", data.getOperation());
    assertEquals(42L, data.getSpaceId(), "the vote is stored with the space of its poll");
    assertEquals(3L, data.getUserId());
  }

}
