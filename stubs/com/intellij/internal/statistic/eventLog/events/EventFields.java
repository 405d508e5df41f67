// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;

public final class EventFields {
  public static EventField<String> String(String name, List<String> allowedValues) {
    // allowedValues is dropped; the platform checks logged values against it.
    return new EventField<>(name);
  }
}
