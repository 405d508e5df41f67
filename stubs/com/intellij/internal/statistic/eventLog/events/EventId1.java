// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.openapi.diagnostic.Logger;

/** An event with one field; logging it writes one line. */
public class EventId1<T> {
  private static final Logger LOG = Logger.getInstance("#statistics");
  private final String myEventId;
  private final EventField<T> myField;

  public EventId1(String eventId, EventField<T> field) {
    myEventId = eventId;
    myField = field;
  }

  public void log(T value) {
    LOG.info(myEventId + ": " + myField.getName() + "=" + value);
  }
}
