// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId1;

public class EventLogGroup {
  private final String myId;
  private final int myVersion;

  public EventLogGroup(String id, int version) {
    myId = id;
    myVersion = version;
  }

  public <T> EventId1<T> registerEvent(String eventId, EventField<T> field) {
    return new EventId1<>(myId + "." + eventId + " (version " + myVersion + ")", field);
  }
}
