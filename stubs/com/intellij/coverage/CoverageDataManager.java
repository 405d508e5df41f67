// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.coverage.view.CoverageViewManager;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class CoverageDataManager {
  private final Project myProject;
  private List<CoverageSuitesBundle> myActiveSuites = List.of();

  public CoverageDataManager(Project project) {
    myProject = project;
  }

  public static CoverageDataManager getInstance(Project project) {
    return project.getService(CoverageDataManager.class);
  }

  public Collection<CoverageSuitesBundle> activeSuites() {
    return myActiveSuites;
  }

  public boolean isSubCoverageActive() {
    return false;
  }

  /** The stand-in's projects stay open while they are used. */
  public <T> T doInReadActionIfProjectOpen(Supplier<T> computable) {
    // This stub takes no read action, unlike the platform's manager.
    return computable.get();
  }

  /**
   * Loads the configuration's current suite through its runner, makes it the active one, has the
   * engine's annotator annotate the content root and shows the Coverage view. No data: nothing shown.
   */
  public void processGatheredCoverage(RunConfigurationBase<?> configuration, RunnerSettings runnerSettings) {
    CoverageSuite suite = CoverageEnabledConfiguration.getOrCreate(configuration).getCurrentCoverageSuite();
    ProjectData data = suite.getCoverageData(this);
    if (data == null) return;
    CoverageSuitesBundle bundle = new CoverageSuitesBundle(suite);
    myActiveSuites = List.of(bundle);
    SimpleCoverageAnnotator annotator = (SimpleCoverageAnnotator)bundle.getCoverageEngine().getCoverageAnnotator(myProject);
    annotator.onSuiteChosen(bundle);
    annotator.annotate(myProject.getContentRoot(), bundle, this, data, myProject, null);
    CoverageViewManager.getInstance(myProject).showView(bundle, data);
  }
}
