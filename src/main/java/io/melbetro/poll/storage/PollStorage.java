/*
 * Reads and writes polls with plain SQL through a JdbcTemplate built over the injected DataSource.
 * getPollById maps one POLL row to a Poll. updatePoll writes every column but the id back from a
 * Poll. Two count queries report a poll's options and, through a join on the options, its votes.
 */
package io.melbetro.poll.storage;

import io.melbetro.poll.model.Poll;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/** Polls, their options and their votes, in the tables of poll-schema.sql. */
@Repository
public class PollStorage {

  private final JdbcTemplate jdbcTemplate;

  public PollStorage(DataSource dataSource) {
    this.jdbcTemplate = new JdbcTemplate(dataSource);
  }

  /** The poll, null when there is none. */
  public Poll getPollById(long pollId) {
    // query returns a list, so a missing row gives an empty list and null, where queryForObject
    // would throw instead.
    List<Poll> polls = jdbcTemplate.query("SELECT ID, SPACE_ID, ACTIVITY_ID, CREATED_DATE, END_DATE FROM POLL WHERE ID = ?",
                                          (result, row) -> {
                                            Poll poll = new Poll();
                                            poll.setId(result.getLong("ID"));
                                            poll.setSpaceId(result.getLong("SPACE_ID"));
                                            // JDBC's getLong turns SQL NULL into 0, which Poll
                                            // reads as "links no activity".
                                            poll.setActivityId(result.getLong("ACTIVITY_ID"));
                                            // getTimestamp keeps NULL as null; a Timestamp is a
                                            // Date, so it fits the setter.
                                            poll.setCreatedDate(result.getTimestamp("CREATED_DATE"));
                                            poll.setEndDate(result.getTimestamp("END_DATE"));
                                            return poll;
                                          },
                                          pollId);
    return polls.isEmpty() ? null : polls.get(0);
  }

  public void updatePoll(Poll poll) {
    // Every column is rewritten from the object, so callers read the poll first, as the
    // publication listener does, or they overwrite its space and activity. An unknown id updates
    // no row and raises no error.
    jdbcTemplate.update("UPDATE POLL SET SPACE_ID = ?, ACTIVITY_ID = ?, CREATED_DATE = ?, END_DATE = ? WHERE ID = ?",
                        poll.getSpaceId(),
                        poll.getActivityId(),
                        poll.getCreatedDate(),
                        poll.getEndDate(),
                        poll.getId());
  }

  public int countPollOptions(long pollId) {
    // COUNT(*) always yields one row, so an unknown poll gives 0 rather than an exception.
    return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM POLL_OPTION WHERE POLL_ID = ?", Integer.class, pollId);
  }

  public int countPollVotes(long pollId) {
    // Votes hang off options, so they are counted through the join. Poll 1 of the example host,
    // with options 1 and 2 and one vote on option 1, gives 1.
    return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM POLL_VOTE V JOIN POLL_OPTION O ON V.OPTION_ID = O.ID WHERE O.POLL_ID = ?",
                                       Integer.class,
                                       pollId);
  }

}
