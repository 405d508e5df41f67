// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.rt.coverage.data;

public interface CoverageData {
  void merge(CoverageData data);
}
