/*
 * Restarts a poll's time window when the activity it links is published. register attaches the
 * listener to ActivityManager after construction, so saveActivity is called for each saved
 * activity. An activity whose template parameters carry a pollId is matched to that poll by id and
 * space through isActivityOfPoll. A matching poll gets a created date of now and an end date
 * pollPublicationDuration milliseconds later; the poll is stored first and the activity updated
 * after.
 */
package io.melbetro.poll.listener;

import io.melbetro.poll.model.Poll;
import io.melbetro.poll.storage.PollStorage;

import java.util.Date;
import java.util.Map;

import org.exoplatform.social.core.activity.ActivityLifeCycleEvent;
import org.exoplatform.social.core.activity.ActivityListenerPlugin;
import org.exoplatform.social.core.activity.model.ExoSocialActivity;
import org.exoplatform.social.core.manager.ActivityManager;
import org.springframework.stereotype.Component;

import jakarta.annotation.PostConstruct;

/** Restarts a poll's dates when its activity is published. */
@Component
public class PollActivityPublicationListener extends ActivityListenerPlugin {

  private final ActivityManager activityManager;

  private final PollStorage     pollStorage;

  public PollActivityPublicationListener(ActivityManager activityManager, PollStorage pollStorage) {
    this.activityManager = activityManager;
    this.pollStorage = pollStorage;
  }

  @PostConstruct
  public void register() {
    activityManager.addActivityEventListener(this);
  }

  @Override
  public void saveActivity(ActivityLifeCycleEvent event) {
    ExoSocialActivity activity = event.getActivity();
    Map<String, String> templateParams = activity.getTemplateParams();
    // Activities with no template parameters or no pollId pass through untouched, so other
    // activity types are unaffected.
    String pollId = templateParams == null ? null : templateParams.get("pollId");
    if (pollId == null) {
      return;
    }
    // A pollId that is not a number throws NumberFormatException out of saveActivity.
    Poll poll = pollStorage.getPollById(Long.parseLong(pollId));
    if (poll != null && isActivityOfPoll(activity, poll)) {
      // One instant feeds both dates, so end minus created equals the duration exactly; for
      // example, 86400000 puts the end one day after the start.
      Date createdDate = new Date();
      poll.setCreatedDate(createdDate);
      // A missing pollPublicationDuration makes Long.parseLong(null) throw NumberFormatException
      // after the created date is already set on the object, but before anything is stored.
      poll.setEndDate(new Date(createdDate.getTime() + Long.parseLong(templateParams.get("pollPublicationDuration"))));
      pollStorage.updatePoll(poll);
      activityManager.updateActivity(activity, false);
    }
  }

  /** The poll links this activity, by an id of digits alone, on the stream of the poll's space. */
  public boolean isActivityOfPoll(ExoSocialActivity activity, Poll poll) {
    String activityId = activity.getId();
    // Poll 1 (space 1, activity 5) accepts activity "5" on space "1". It rejects "6" on "2", and
    // it rejects "05", which has only digits but does not equal "5". A poll with activity id 0
    // accepts none.
    return poll.getActivityId() != 0 && activityId != null && activityId.matches("\\d+")
        && activityId.equals(String.valueOf(poll.getActivityId()))
        && String.valueOf(poll.getSpaceId()).equals(activity.getSpaceId());
  }

}
