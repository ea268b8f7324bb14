// Stand-in for the platform's ActivityManager: activities kept by id, in memory.
package org.exoplatform.social.core.manager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.exoplatform.social.core.activity.ActivityLifeCycleEvent;
import org.exoplatform.social.core.activity.ActivityListenerPlugin;
import org.exoplatform.social.core.activity.model.ExoSocialActivity;

public class ActivityManager {

  private final Map<String, ExoSocialActivity>  activities = new ConcurrentHashMap<>();

  private final List<ActivityListenerPlugin>    listeners  = new CopyOnWriteArrayList<>();

  private final AtomicLong                      lastId     = new AtomicLong();

  public void addActivityEventListener(ActivityListenerPlugin listener) {
    listeners.add(listener);
  }

  /** Keeps the activity, with a new id when it has none, and tells every listener. */
  public void saveActivityNoReturn(ExoSocialActivity activity) {
    if (activity.getId() == null) {
      activity.setId(String.valueOf(lastId.incrementAndGet()));
    }
    activities.put(activity.getId(), activity);
    ActivityLifeCycleEvent event = new ActivityLifeCycleEvent(activity);
    listeners.forEach(listener -> listener.saveActivity(event));
  }

  /**
   * Ignores broadcast and tells no listener, unlike the platform's ActivityManager, which notifies
   * activity listeners of the update when broadcast is true.
   */
  public void updateActivity(ExoSocialActivity activity, boolean broadcast) {
    activities.put(activity.getId(), activity);
  }

}
