/*
 * Exercises PollActivityPublicationListener.saveActivity, which reads the activity from a
 * life-cycle event and loads the poll named by its pollId template param. On a match it resets the
 * poll's created date to now and its end date to now plus the pollPublicationDuration param, then
 * saves the poll and updates the activity. Each test builds a poll with id 7, space 3 and activity
 * 99, and an activity pointing back at it. It then changes one field and checks that nothing is
 * saved or updated. isActivityOfPoll is also called directly to pin down how activity ids are
 * matched.
 */
package io.melbetro.poll.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.melbetro.poll.model.Poll;
import io.melbetro.poll.storage.PollStorage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.exoplatform.social.core.activity.ActivityLifeCycleEvent;
import org.exoplatform.social.core.activity.model.ExoSocialActivity;
import org.exoplatform.social.core.activity.model.ExoSocialActivityImpl;
import org.exoplatform.social.core.manager.ActivityManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
class PollActivityPublicationListenerTest {

  private static final long POLL_ID = 7L;

  @Mock
  private ActivityManager            activityManager;

  @Mock
  private PollStorage                pollStorage;

  /**
   * The mocked event only supplies the activity built by each test.
   */
  @Mock
  private ActivityLifeCycleEvent event;

  @InjectMocks
  private PollActivityPublicationListener listener;

  @Test
  void activityOfThePollUpdatesItsDates() {
    Poll poll = poll(SPACE_ID);
    when(pollStorage.getPollById(POLL_ID)).thenReturn(poll);
    ExoSocialActivity activity = activity(String.valueOf(SPACE_ID));
    when(event.getActivity()).thenReturn(activity);

    // Taken before the call, so a created date reset to the current time is at least this value.
    long before = System.currentTimeMillis();
    listener.saveActivity(event); // NOSONAR

    verify(pollStorage).updatePoll(poll);
    assertTrue(poll.getCreatedDate().getTime() >= before);
    // DURATION is 3600000 ms, so a created date T must give an end date of T + 3600000, whatever T
    // is.
    assertEquals(DURATION, poll.getEndDate().getTime() - poll.getCreatedDate().getTime());
    verify(activityManager).updateActivity(activity, false);
  }

  @Test
  void forgedActivityOfAnotherSpaceLeavesThePollUntouched() {
    Poll poll = poll(SPACE_ID);
    Date createdDate = poll.getCreatedDate();
    Date endDate = poll.getEndDate();
    when(pollStorage.getPollById(POLL_ID)).thenReturn(poll);
    ExoSocialActivity forged = activity("4");
    forged.setId("100");
    when(event.getActivity()).thenReturn(forged);

    listener.saveActivity(event); // NOSONAR

    verify(pollStorage, never()).updatePoll(any());
    assertEquals(createdDate, poll.getCreatedDate());
    assertEquals(endDate, poll.getEndDate());
    verify(activityManager, never()).updateActivity(any(), anyBoolean());
  }

  @Test
  void otherActivityOfTheSpaceOfThePollLeavesThePollUntouched() {
    Poll poll = poll(SPACE_ID);
    Date createdDate = poll.getCreatedDate();
    Date endDate = poll.getEndDate();
    when(pollStorage.getPollById(POLL_ID)).thenReturn(poll);
    ExoSocialActivity forged = activity(String.valueOf(SPACE_ID));
    forged.setId("100");
    when(event.getActivity()).thenReturn(forged);

    listener.saveActivity(event); // NOSONAR

    verify(pollStorage, never()).updatePoll(any());
    assertEquals(createdDate, poll.getCreatedDate());
    assertEquals(endDate, poll.getEndDate());
    verify(activityManager, never()).updateActivity(any(), anyBoolean());
  }

  @Test
  void activityWithoutNumericIdLeavesThePollUntouched() {
    Poll poll = poll(SPACE_ID);
    when(pollStorage.getPollById(POLL_ID)).thenReturn(poll);
    // Null, empty, purely alphabetic and partly numeric ids all fail to parse as a long, and each
    // must make isActivityOfPoll return false.
    for (String id : new String[] { null, "", "abc", "99a" }) {
      ExoSocialActivity activity = activity(String.valueOf(SPACE_ID));
      activity.setId(id);
      when(event.getActivity()).thenReturn(activity);

      listener.saveActivity(event);

      assertFalse(listener.isActivityOfPoll(activity, poll), "activity id " + id);
    }
    // The unmodified activity with id "99" returns true, showing that the false results above come
    // from the id alone.
    assertTrue(listener.isActivityOfPoll(activity(String.valueOf(SPACE_ID)), poll));
    verify(pollStorage, never()).updatePoll(any());
    verify(activityManager, never()).updateActivity(any(), anyBoolean());
  }

  @Test
  void pollWithoutActivityLeavesThePollUntouched() {
    Poll poll = poll(SPACE_ID);
    // Activity id 0 on the poll and "0" on the activity match numerically, yet no save is
    // expected, so zero counts as a poll without an activity.
    poll.setActivityId(0L);
    when(pollStorage.getPollById(POLL_ID)).thenReturn(poll);
    ExoSocialActivity activity = activity(String.valueOf(SPACE_ID));
    activity.setId("0");
    when(event.getActivity()).thenReturn(activity);

    listener.saveActivity(event); // NOSONAR

    verify(pollStorage, never()).updatePoll(any());
  }

  @Test
  void forgedActivityOnNoSpaceStreamLeavesThePollUntouched() {
    when(pollStorage.getPollById(POLL_ID)).thenReturn(poll(SPACE_ID));
    // An activity with no space id and a mismatched id must not update a poll that belongs to a
    // space.
    ExoSocialActivity forged = activity(null);
    forged.setId("100");
    when(event.getActivity()).thenReturn(forged);

    listener.saveActivity(event); // NOSONAR

    verify(pollStorage, never()).updatePoll(any());
  }

  @Test
  void activityOfAMissingPollUpdatesNothing() {
    // A null poll from storage must end the handling before any save or activity update.
    when(pollStorage.getPollById(POLL_ID)).thenReturn(null);
    when(event.getActivity()).thenReturn(activity(String.valueOf(SPACE_ID)));

    listener.saveActivity(event); // NOSONAR

    verify(pollStorage, never()).updatePoll(any());
    verify(activityManager, never()).updateActivity(any(), anyBoolean());
  }

  /**
   * The fixed dates 1000 and 2000 differ from any current time, so a reset by the listener is
   * detectable by equality checks.
   */
  private static Poll poll(long spaceId) {
    Poll poll = new Poll();
    poll.setId(POLL_ID);
    poll.setSpaceId(spaceId);
    poll.setActivityId(ACTIVITY_ID);
    poll.setCreatedDate(new Date(1000));
    poll.setEndDate(new Date(2000));
    return poll;
  }

  private static ExoSocialActivity activity(String spaceId) {
    ExoSocialActivity activity = new ExoSocialActivityImpl();
    activity.setId(String.valueOf(ACTIVITY_ID));
    activity.setType("poll");
    activity.setSpaceId(spaceId);
    // The listener finds the poll and the new duration only through these two template params.
    Map<String, String> params = new HashMap<>();
    params.put("pollId", String.valueOf(POLL_ID));
    params.put("pollPublicationDuration", String.valueOf(DURATION));
    activity.setTemplateParams(params);
    return activity;
  }

  private static final long ACTIVITY_ID = 99;
  private static final long SPACE_ID    = 3;
  private static final long DURATION    = 3600000;

}
