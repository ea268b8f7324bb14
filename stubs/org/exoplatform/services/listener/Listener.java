// Stand-in for the platform's listener of broadcast events.
package org.exoplatform.services.listener;

public abstract class Listener<S, D> {

  public abstract void onEvent(Event<S, D> event) throws Exception;

}
