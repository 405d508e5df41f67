// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  Project getProject();
}
