// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

/** A suite whose data its runner loads from the provider's file, once. */
public abstract class BaseCoverageSuite implements CoverageSuite {
  private String myName;
  private Project myProject;
  private CoverageRunner myRunner;
  private CoverageFileProvider myFileProvider;
  private RunConfigurationBase<?> myConfiguration;
  private ProjectData myData;

  protected BaseCoverageSuite() {
  }

  /**
   * The timestamp argument is dropped in this stub, unlike the platform's suite, which keeps it as
   * the suite's last coverage time stamp.
   */
  protected BaseCoverageSuite(String name, Project project, CoverageRunner runner, CoverageFileProvider fileProvider, long timestamp) {
    myName = name;
    myProject = project;
    myRunner = runner;
    myFileProvider = fileProvider;
  }

  @Override
  public String getPresentableName() {
    return myName;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  public void setProject(Project project) {
    myProject = project;
  }

  public RunConfigurationBase<?> getConfiguration() {
    return myConfiguration;
  }

  public void setConfiguration(RunConfigurationBase<?> configuration) {
    myConfiguration = configuration;
  }

  @Override
  public ProjectData getCoverageData(CoverageDataManager coverageDataManager) {
    if (myData == null) myData = myRunner.loadCoverageData(new File(myFileProvider.getCoverageDataFilePath()), this);
    return myData;
  }

  public void deleteCachedCoverageData() {
    myData = null;
  }
}
