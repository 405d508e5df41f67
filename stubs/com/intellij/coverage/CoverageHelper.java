// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;

public final class CoverageHelper {
  /** Makes the configuration's new current suite, through its engine, over the configuration's data file. */
  public static void resetCoverageSuit(RunConfigurationBase<?> configuration) {
    CoverageEnabledConfiguration enabledConfiguration = CoverageEnabledConfiguration.getOrCreate(configuration);
    CoverageSuite suite = CoverageEnabledConfiguration.getEngine(configuration).createCoverageSuite(
      enabledConfiguration.getCoverageRunner(), configuration.getName(), enabledConfiguration::getCoverageFilePath, enabledConfiguration);
    ((BaseCoverageSuite)suite).setConfiguration(configuration);
    enabledConfiguration.setCurrentCoverageSuite(suite);
  }

  /** Data that the program writes in a readable form is loaded as soon as it ends. */
  public static void attachToProcess(RunConfigurationBase<?> configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        resetCoverageSuit(configuration);
        CoverageDataManager.getInstance(configuration.getProject()).processGatheredCoverage(configuration, runnerSettings);
      }
    });
  }
}
