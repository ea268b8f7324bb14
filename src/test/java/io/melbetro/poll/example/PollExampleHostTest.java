/*
 * Starts the same host and input as the example program and checks three jobs in one context. A
 * vote statistic carries space 1, publishing activity 5 moves poll 1's created date, and
 * get_poll_results on poll 1 for an agent of space 1 comes back unchanged.
 */
package io.melbetro.poll.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import io.melbetro.analytics.model.StatisticData;
import io.melbetro.analytics.utils.AnalyticsUtils;
import io.melbetro.mcp.server.constant.Origin;
import io.melbetro.mcp.server.model.ActingIdentity;
import io.melbetro.mcp.server.service.McpToolSpaceScopeService;
import io.melbetro.poll.storage.PollStorage;

import java.util.List;

import org.exoplatform.services.listener.ListenerService;
import org.exoplatform.social.core.manager.ActivityManager;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The add-on as the host creates and joins it: each job is reached through the host's services. */
class PollExampleHostTest {

  @Test
  void theHostReachesEachJob() throws Exception {
    try (AnnotationConfigApplicationContext context = PollExampleHost.startHost()) {
      PollExampleHost.makeInput(context);
      PollStorage pollStorage = context.getBean(PollStorage.class);

      // Here john votes; he is a member of space 1, so the membership checks pass.
      context.getBean(ListenerService.class).broadcast("melbetro.poll.votePoll", "john", pollStorage.getPollById(1));
      List<StatisticData> statistics = AnalyticsUtils.getStatisticData();
      // AnalyticsUtils keeps statistics in a static list that outlives the context, so the newest
      // entry is the one this broadcast stored.
      assertEquals(1L, statistics.get(statistics.size() - 1).getSpaceId());

      // makeInput set this date; once activity 5 is published it becomes the current time, so the
      // two differ unless the run happens at that exact instant.
      long createdDate = pollStorage.getPollById(1).getCreatedDate().getTime();
      context.getBean(ActivityManager.class).saveActivityNoReturn(PollExampleHost.activity("5", "1"));
      assertNotEquals(createdDate, pollStorage.getPollById(1).getCreatedDate().getTime());

      // The poll resolver reaches the scoper through Spring's ObjectProvider.
      String arguments = "{\"poll_id\":1}";
      ActingIdentity agent = ActingIdentity.agent("poll-assistant", "POLL_ASSISTANT", Origin.MENTION, 1L);
      // An unchanged string means the scoper accepted the call without filling in or altering
      // anything.
      assertEquals(arguments,
                   context.getBean(McpToolSpaceScopeService.class)
                          .enforce("get_poll_results", PollExampleHost.readTools().get("get_poll_results"), arguments, agent));
    }
  }

}
