// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.openapi.project.Project;

import java.util.List;

/** Runs a program with its arguments. */
public abstract class CidrRunConfiguration<BC, TARGET extends CidrBuildTarget<?>> extends RunConfigurationBase<BC> {
  private final List<String> myCommand;

  protected CidrRunConfiguration(Project project, String name, List<String> command) {
    super(project, name);
    myCommand = command;
  }

  public RunProfileState getState() {
    return () -> new GeneralCommandLine(myCommand);
  }
}
