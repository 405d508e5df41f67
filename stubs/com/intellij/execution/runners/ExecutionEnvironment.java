// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.runners;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;

/** One run: the configuration and the runner's settings for it. */
public class ExecutionEnvironment {
  private final RunnerAndConfigurationSettings mySettings;
  private RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(RunnerAndConfigurationSettings settings) {
    mySettings = settings;
  }

  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return mySettings;
  }

  public RunProfile getRunProfile() {
    return mySettings.getConfiguration();
  }

  public RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public void setRunnerSettings(RunnerSettings runnerSettings) {
    myRunnerSettings = runnerSettings;
  }
}
