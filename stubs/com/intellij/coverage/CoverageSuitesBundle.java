// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

public class CoverageSuitesBundle {
  private final CoverageSuite[] mySuites;

  public CoverageSuitesBundle(CoverageSuite suite) {
    mySuites = new CoverageSuite[]{suite};
  }

  public CoverageSuite[] getSuites() {
    return mySuites;
  }

  public CoverageEngine getCoverageEngine() {
    return mySuites[0].getCoverageEngine();
  }

  public boolean isTrackTestFolders() {
    // This stub always returns false; the platform's bundle asks its suites.
    return false;
  }
}
