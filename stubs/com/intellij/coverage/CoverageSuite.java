// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;

public interface CoverageSuite {
  String getPresentableName();

  Project getProject();

  CoverageEngine getCoverageEngine();

  ProjectData getCoverageData(CoverageDataManager coverageDataManager);
}
