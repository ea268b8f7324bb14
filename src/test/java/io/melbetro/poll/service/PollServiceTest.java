/*
 * Tests PollService and PollStorage wired by hand, without Spring. Before each test a fresh H2
 * database is built from poll-schema.sql and a SpaceService is given space 3, with john and mary
 * as members. After each test the database is shut down, so every test starts from the same rows.
 * The tests cover the space lookup, the membership guard on both counts and an update read back
 * from the database.
 */
package io.melbetro.poll.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.melbetro.poll.model.Poll;
import io.melbetro.poll.storage.PollStorage;

import java.util.Date;

import org.exoplatform.services.security.Identity;
import org.exoplatform.social.core.space.model.Space;
import org.exoplatform.social.core.space.spi.SpaceService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/** PollService over PollStorage on an embedded database built from the shipped schema. */
class PollServiceTest {

  private EmbeddedDatabase database;

  private PollStorage      pollStorage;

  private PollService      pollService;

  @BeforeEach
  void setUp() {
    // The unique name keeps each test's in-memory database apart from every other test's.
    database = new EmbeddedDatabaseBuilder().generateUniqueName(true)
                                            .setType(EmbeddedDatabaseType.H2)
                                            .addScript("poll-schema.sql")
                                            .build();
    // Poll 7 of space 3 has two options; only the first has votes, one from each member.
    JdbcTemplate jdbcTemplate = new JdbcTemplate(database);
    // No dates are inserted, so poll 7 starts with both dates null; its activity id of 99 is only
    // read back in the update test.
    jdbcTemplate.update("INSERT INTO POLL (ID, SPACE_ID, ACTIVITY_ID) VALUES (?, ?, ?)", 7, 3, 99);
    jdbcTemplate.update("INSERT INTO POLL_OPTION (ID, POLL_ID) VALUES (?, ?), (?, ?)", 1, 7, 2, 7);
    jdbcTemplate.update("INSERT INTO POLL_VOTE (ID, OPTION_ID, VOTER_ID) VALUES (?, ?, ?), (?, ?, ?)", 1, 1, "john", 2, 1, "mary");
    Space space = new Space();
    space.setId("3");
    space.setMembers(new String[] { "john", "mary" });
    // The space service is a plain object here, holding only space 3.
    SpaceService spaceService = new SpaceService();
    spaceService.addSpace(space);
    pollStorage = new PollStorage(database);
    pollService = new PollService(pollStorage, spaceService);
  }

  @AfterEach
  void tearDown() {
    database.shutdown();
  }

  @Test
  void aPollLivesInItsSpaceAndAnUnknownOneInNone() {
    assertEquals(3L, pollService.getPollSpaceId(7));
    // Poll 8 does not exist, so the lookup gives 0.
    assertEquals(0L, pollService.getPollSpaceId(8));
  }

  @Test
  void optionsAndVotesAreCountedForMembersOnly() throws Exception {
    Identity member = new Identity("john");
    assertEquals(2, pollService.getPollOptionsNumber(7, member));
    // Both votes are on option 1, which belongs to poll 7, so the join counts 2.
    assertEquals(2, pollService.getPollTotalVotes(7, member));

    // root is not among space 3's members, so both counts throw.
    Identity stranger = new Identity("root");
    assertThrows(IllegalAccessException.class, () -> pollService.getPollOptionsNumber(7, stranger));
    assertThrows(IllegalAccessException.class, () -> pollService.getPollTotalVotes(7, stranger));
    // Even a member fails for unknown poll 8, because no poll means no space to belong to.
    assertThrows(IllegalAccessException.class, () -> pollService.getPollTotalVotes(8, member));
  }

  @Test
  void anUpdatedPollIsReadBack() {
    Poll poll = pollStorage.getPollById(7);
    poll.setCreatedDate(new Date(1700000000000L));
    // The end is 1700003600000 − 1700000000000 = 3600000 ms, one hour after the created date.
    poll.setEndDate(new Date(1700003600000L));
    pollStorage.updatePoll(poll);

    Poll stored = pollStorage.getPollById(7);
    // The activity id survives because updatePoll writes back the value that was read.
    assertEquals(99L, stored.getActivityId());
    // Both timestamps come back to the millisecond.
    assertEquals(1700000000000L, stored.getCreatedDate().getTime());
    assertEquals(1700003600000L, stored.getEndDate().getTime());
    assertNull(pollStorage.getPollById(8));
  }

}
