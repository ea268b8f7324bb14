// Stand-in for the platform's activity listener: told of each activity that is saved.
package org.exoplatform.social.core.activity;

public abstract class ActivityListenerPlugin {

  public abstract void saveActivity(ActivityLifeCycleEvent event);

}
