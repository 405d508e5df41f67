// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

public class RunnerAndConfigurationSettings {
  private final RunConfiguration myConfiguration;

  public RunnerAndConfigurationSettings(RunConfiguration configuration) {
    myConfiguration = configuration;
  }

  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }
}
