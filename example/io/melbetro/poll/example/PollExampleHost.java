// The example host: plays the platform's part with the stand-ins of stubs/ as its beans, lets Spring
// create and join the add-on, and sets each of its jobs going on input that it makes.
package io.melbetro.poll.example;

import io.melbetro.analytics.model.StatisticData;
import io.melbetro.analytics.utils.AnalyticsUtils;
import io.melbetro.mcp.server.constant.Origin;
import io.melbetro.mcp.server.model.ActingIdentity;
import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.model.SpaceScopeRefusedException;
import io.melbetro.mcp.server.service.McpToolSpaceScopeService;
import io.melbetro.mcp.server.util.McpToolUtils;
import io.melbetro.poll.model.Poll;
import io.melbetro.poll.storage.PollStorage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.exoplatform.services.listener.ListenerService;
import org.exoplatform.social.core.activity.model.ExoSocialActivity;
import org.exoplatform.social.core.activity.model.ExoSocialActivityImpl;
import org.exoplatform.social.core.manager.ActivityManager;
import org.exoplatform.social.core.manager.IdentityManager;
import org.exoplatform.social.core.space.model.Space;
import org.exoplatform.social.core.space.spi.SpaceService;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

import tools.jackson.databind.json.JsonMapper;

public class PollExampleHost {

  /**
   * Runs five jobs in order on one context. The input from makeInput must be in place before the
   * first broadcast, and the try closes the context, and with it the embedded database, once job 5
   * has printed.
   */
  public static void main(String[] args) throws Exception {
    try (AnnotationConfigApplicationContext context = startHost()) {
      makeInput(context);
      PollStorage pollStorage = context.getBean(PollStorage.class);

      // The event name matches AnalyticsPollListener.VOTE_POLL_EVENT, with mary as source. She is
      // a member of space 1, so the membership checks pass; the option and vote counts come out as
      // 2 and 1, since only john's vote is stored.
      context.getBean(ListenerService.class).broadcast("melbetro.poll.votePoll", "mary", pollStorage.getPollById(1));
      // AnalyticsUtils keeps statistics in a static list, so index 0 is the first one stored in
      // this JVM, here mary's vote.
      StatisticData vote = AnalyticsUtils.getStatisticData().get(0);
      System.out.println("job 1: mary's vote stored as " + vote);

      ActivityManager activityManager = context.getBean(ActivityManager.class);
      System.out.println("job 2: poll 1 before publication: " + dates(pollStorage.getPollById(1)));
      // Activity 5 on space 1 is the activity poll 1 links, so the publication listener sets its
      // created date to now and its end date one day later.
      activityManager.saveActivityNoReturn(activity("5", "1"));
      System.out.println("job 2: poll 1 after its activity 5 is published: " + dates(pollStorage.getPollById(1)));
      // Activity 6 still names poll 1 in its template parameters, but neither its id nor its space
      // matches, so the dates printed next are those of the previous line.
      activityManager.saveActivityNoReturn(activity("6", "2"));
      System.out.println("job 2: poll 1 after a forged activity 6 of space 2: " + dates(pollStorage.getPollById(1)));

      Map<String, SimpleToolDefinition> tools = readTools();
      McpToolSpaceScopeService scoper = context.getBean(McpToolSpaceScopeService.class);
      // Both identities are the same agent scoped to space 1 and differ only in origin, so the
      // create_poll pair below shows whether origin alone changes the result.
      ActingIdentity mention = ActingIdentity.agent("poll-assistant", "POLL_ASSISTANT", Origin.MENTION, 1L);
      ActingIdentity proposal = ActingIdentity.agent("poll-assistant", "POLL_ASSISTANT", Origin.PROPOSAL, 1L);
      String create = "{\"space_id\":1,\"question\":\"Lunch?\",\"options\":[\"pizza\",\"soup\"],\"duration\":\"1day\"}";
      enforce(scoper, tools, "get_poll_results", "{\"poll_id\":1}", mention);
      // PollSpaceScopeResolver maps poll_id 2 to space 2, which is outside the agent's space 1.
      enforce(scoper, tools, "get_poll_results", "{\"poll_id\":2}", mention);
      // This call has no arguments at all, so its output shows whether the scoper fills in a space
      // argument from the identity's space.
      enforce(scoper, tools, "list_space_polls", "{}", mention);
      enforce(scoper, tools, "create_poll", create, mention);
      enforce(scoper, tools, "create_poll", create, proposal);
      enforce(scoper, tools, "vote_in_poll", "{\"poll_option_id\":1}", proposal);

      Map<?, ?> declaration;
      try (InputStream content =
          PollExampleHost.class.getClassLoader().getResourceAsStream("analytics-collaborative-activities.json")) {
        // The declaration must be a JSON object holding lists under modules and operations and an
        // object under labels, or the casts below fail.
        declaration = JsonMapper.builder().build().readValue(content, Map.class);
      }
      // The vote counts only when both its module, Poll, and its operation, votePoll, are listed.
      boolean counted = ((List<?>) declaration.get("modules")).contains(vote.getModule())
          && ((List<?>) declaration.get("operations")).contains(vote.getOperation());
      ResourceBundle messages = ResourceBundle.getBundle("locale.portlet.Poll", Locale.ENGLISH);
      Map<?, ?> labels = (Map<?, ?>) declaration.get("labels");
      // The labels hold message keys, not text: title names one key and counted a list of keys.
      // Each key is looked up in the English bundle, where a missing key throws
      // MissingResourceException.
      System.out.println("job 5: the stored " + vote.getOperation() + (counted ? " counts" : " does not count")
          + " as a collaborative activity; help \"" + messages.getString((String) labels.get("title")) + "\": "
          + ((List<?>) labels.get("counted")).stream().map(key -> messages.getString((String) key)).toList());
    }
  }

  /** The host: the stand-ins as its beans, the analytics profile on, and the add-on scanned and created. */
  static AnnotationConfigApplicationContext startHost() {
    // The property is set before refresh, so the analytics profile is named before any add-on bean
    // exists; without it AnalyticsPollListener returns at once on each vote.
    System.setProperty("exo.profiles", "analytics");
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    context.registerBean(ListenerService.class);
    context.registerBean(IdentityManager.class);
    context.registerBean(SpaceService.class);
    context.registerBean(ActivityManager.class);
    context.registerBean(McpToolSpaceScopeService.class);
    // A supplier is used because the database must be built with the schema script already run.
    // generateUniqueName gives each context its own in-memory H2, so the example and the tests
    // never share rows.
    context.registerBean(DataSource.class,
                         () -> new EmbeddedDatabaseBuilder().generateUniqueName(true)
                                                            .setType(EmbeddedDatabaseType.H2)
                                                            .addScript("poll-schema.sql")
                                                            .build());
    // Finds the add-on's annotated classes under io.melbetro.poll; they receive the beans
    // registered above through their constructors.
    context.scan("io.melbetro.poll");
    // Refresh creates every bean and runs each @PostConstruct, so both listeners are registered
    // with the platform services before the caller fires any event.
    context.refresh();
    return context;
  }

  /**
   * Space 1 of john and mary; its poll 1 has two options and john's vote, and links activity 5.
   * Poll 2 lives in space 2.
   */
  static void makeInput(AnnotationConfigApplicationContext context) {
    Space space = new Space();
    space.setId("1");
    space.setPrettyName("team");
    space.setMembers(new String[] { "john", "mary" });
    // Space 1 must be known to SpaceService, or the membership checks behind the vote statistic
    // fail.
    context.getBean(SpaceService.class).addSpace(space);
    JdbcTemplate jdbcTemplate = new JdbcTemplate(context.getBean(DataSource.class));
    // Poll 1 links activity 5 and ends one day after it is created. Poll 2 links no activity, as 0
    // means, and has no dates; its space 2 is never added to SpaceService.
    jdbcTemplate.update("INSERT INTO POLL (ID, SPACE_ID, ACTIVITY_ID, CREATED_DATE, END_DATE) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                        1, 1, 5, "2026-12-01 09:00:00", "2026-12-02 09:00:00", 2, 2, 0, null, null);
    // Options 1 and 2 both belong to poll 1, so poll 1 counts two options.
    jdbcTemplate.update("INSERT INTO POLL_OPTION (ID, POLL_ID) VALUES (?, ?), (?, ?)", 1, 1, 2, 1);
    // John's single vote, on option 1, gives poll 1 a vote count of 1.
    jdbcTemplate.update("INSERT INTO POLL_VOTE (ID, OPTION_ID, VOTER_ID) VALUES (?, ?, ?)", 1, 1, "john");
  }

  /** The shipped tool definitions by name, read as the MCP server reads them. */
  static Map<String, SimpleToolDefinition> readTools() {
    // Collectors.toMap throws IllegalStateException when two definitions share a name.
    return McpToolUtils.parseToolDefinitions(PollExampleHost.class.getClassLoader().getResource("ai-tool-definitions.json"))
                       .stream()
                       .collect(Collectors.toMap(SimpleToolDefinition::getName, tool -> tool));
  }

  /** An activity of poll 1, published for one day. */
  static ExoSocialActivity activity(String id, String spaceId) {
    ExoSocialActivity activity = new ExoSocialActivityImpl();
    activity.setId(id);
    activity.setType("poll");
    activity.setSpaceId(spaceId);
    Map<String, String> templateParams = new HashMap<>();
    // The poll id is fixed at 1 whatever id and space are passed, which lets activity 6 name poll
    // 1 without being linked to it.
    templateParams.put("pollId", "1");
    // 24 × 60 × 60 × 1000 = 86400000 milliseconds, one day. The listener parses it with
    // Long.parseLong and adds it to the publication time.
    templateParams.put("pollPublicationDuration", "86400000");
    activity.setTemplateParams(templateParams);
    return activity;
  }

  private static String dates(Poll poll) {
    return "created " + poll.getCreatedDate() + ", ends " + poll.getEndDate();
  }

  private static void enforce(McpToolSpaceScopeService scoper,
                              Map<String, SimpleToolDefinition> tools,
                              String toolName,
                              String arguments,
                              ActingIdentity identity) {
    String call = "jobs 3 and 4: " + toolName + " " + arguments + " on " + identity.getOrigin();
    try {
      // A tool missing from the definitions file is passed on as null.
      String accepted = scoper.enforce(toolName, tools.get(toolName), arguments, identity);
      // A result equal to the input string means the call was accepted as sent; any other string
      // is the arguments as the scoper completed them.
      System.out.println(call + (accepted.equals(arguments) ? " accepted" : " filled as " + accepted));
    } catch (SpaceScopeRefusedException e) {
      System.out.println(call + " refused: " + e.getMessage());
    }
  }

}
