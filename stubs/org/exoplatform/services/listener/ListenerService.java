// Stand-in for the platform's ListenerService: keeps listeners by event name, in memory.
package org.exoplatform.services.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerService {

  private final Map<String, List<Listener<?, ?>>> listeners = new HashMap<>();

  public void addListener(String eventName, Listener<?, ?> listener) {
    listeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
  }

  /** Calls every listener added under the event's name. */
  @SuppressWarnings("unchecked")
  public <S, D> void broadcast(String eventName, S source, D data) throws Exception {
    Event<S, D> event = new Event<>(eventName, source, data);
    for (Listener<?, ?> listener : listeners.getOrDefault(eventName, List.of())) {
      ((Listener<S, D>) listener).onEvent(event);
    }
  }

}
