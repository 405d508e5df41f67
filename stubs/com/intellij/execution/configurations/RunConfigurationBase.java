// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class RunConfigurationBase<T> implements RunConfiguration {
  private final Project myProject;
  private final String myName;

  protected RunConfigurationBase(Project project, String name) {
    myProject = project;
    myName = name;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public String getName() {
    return myName;
  }
}
