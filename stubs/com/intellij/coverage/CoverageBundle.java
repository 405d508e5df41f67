// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import java.util.Map;

/** The host's own coverage texts that the plug-in reuses. */
public final class CoverageBundle {
  private static final Map<String, String> TEXTS = Map.of(
    "coverage.view.text.covered", "covered",
    "table.column.name.statistics", "Statistics, %");

  public static String message(String key) {
    return TEXTS.get(key);
  }
}
