// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrRunConfiguration;

import java.util.List;

public class OCRunConfiguration<BC, TARGET extends CidrBuildTarget<?>> extends CidrRunConfiguration<BC, TARGET> {
  public OCRunConfiguration(Project project, String name, List<String> command) {
    super(project, name, command);
  }
}
