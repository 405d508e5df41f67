// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

/** Loads one toolchain's coverage output. */
public abstract class CoverageRunner {
  public abstract String getId();

  public abstract String getPresentableName();

  public abstract String getDataFileExtension();

  public abstract boolean acceptsCoverageEngine(CoverageEngine engine);

  public abstract ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite);
}
