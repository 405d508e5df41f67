// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.internal.statistic.eventLog.events;

public class EventField<T> {
  private final String myName;

  public EventField(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
