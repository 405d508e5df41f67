// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;

/** Takes part in every run it applies to and is enabled for: first on the command line, then on the process. */
public abstract class CidrRunConfigurationExtensionBase {
  public static final ExtensionPointName<CidrRunConfigurationExtensionBase> EP_NAME =
    new ExtensionPointName<>("cidr.runConfigurationExtension");

  public abstract boolean isApplicableFor(OCRunConfiguration<?, ?> configuration);

  public abstract boolean isEnabledFor(OCRunConfiguration<?, ? extends CidrBuildTarget<?>> applicableConfiguration,
                                       CidrToolEnvironment environment, RunnerSettings runnerSettings);

  public abstract void patchCommandLine(OCRunConfiguration<?, ? extends CidrBuildTarget<?>> configuration, RunnerSettings runnerSettings,
                                        CidrToolEnvironment environment, GeneralCommandLine cmdLine, String runnerId,
                                        ConfigurationExtensionContext context);

  public abstract void attachToProcess(OCRunConfiguration<?, ? extends CidrBuildTarget<?>> configuration, ProcessHandler handler,
                                       CidrToolEnvironment environment, RunnerSettings runnerSettings, String runnerId,
                                       ConfigurationExtensionContext context);
}
