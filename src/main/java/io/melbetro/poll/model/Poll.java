/*
 * Holds one row of the POLL table, with the poll's id, its space, the id of its linked activity
 * and its created and end dates. PollStorage fills it from a row and writes it back, and the
 * publication listener changes its dates in between.
 */
package io.melbetro.poll.model;

import java.util.Date;

public class Poll {

  private long id;

  /**
   * This is 0 when the row's space column is SQL NULL, since PollStorage reads it with getLong.
   */
  private long spaceId;

  private long activityId;

  /**
   * This is null when the column is NULL, as for poll 2 in the example host.
   */
  private Date createdDate;

  private Date endDate;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getSpaceId() {
    return spaceId;
  }

  public void setSpaceId(long spaceId) {
    this.spaceId = spaceId;
  }

  /** The id of the poll's activity, 0 when it links none. */
  public long getActivityId() {
    return activityId;
  }

  public void setActivityId(long activityId) {
    this.activityId = activityId;
  }

  public Date getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(Date createdDate) {
    this.createdDate = createdDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

}
