// Stand-in for the platform's event of an activity's life cycle.
package org.exoplatform.social.core.activity;

import org.exoplatform.social.core.activity.model.ExoSocialActivity;

public class ActivityLifeCycleEvent {

  private final ExoSocialActivity activity;

  public ActivityLifeCycleEvent(ExoSocialActivity activity) {
    this.activity = activity;
  }

  public ExoSocialActivity getActivity() {
    return activity;
  }

}
