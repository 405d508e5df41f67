// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.util.Key;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;

import java.util.List;

/** Runs a C/C++ program on this machine. */
public abstract class CidrRunner {
  public abstract String getRunnerId();

  public boolean canRun(String executorId, RunProfile profile) {
    return profile instanceof OCRunConfiguration;
  }

  public RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    return null;
  }

  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfile profile = environment.getRunProfile();
    environment.setRunnerSettings(createConfigurationData(() -> profile));
    doExecute(((CidrRunConfiguration<?, ?>)profile).getState(), environment);
  }

  protected void triggerUsage(RunnerAndConfigurationSettings settings) {
  }

  /**
   * Lets every extension that applies and is enabled patch the command line, starts the program,
   * hands its process to them, and returns once it has ended and its listeners are done.
   */
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    OCRunConfiguration<?, ?> configuration = (OCRunConfiguration<?, ?>)environment.getRunProfile();
    RunnerSettings runnerSettings = environment.getRunnerSettings();
    CidrToolEnvironment toolEnvironment = new CidrToolEnvironment();
    ConfigurationExtensionContext context = new ConfigurationExtensionContext();
    List<CidrRunConfigurationExtensionBase> extensions = CidrRunConfigurationExtensionBase.EP_NAME.getExtensionList().stream()
      .filter(e -> e.isApplicableFor(configuration) && e.isEnabledFor(configuration, toolEnvironment, runnerSettings)).toList();
    GeneralCommandLine commandLine = state.createCommandLine();
    for (CidrRunConfigurationExtensionBase extension : extensions) {
      extension.patchCommandLine(configuration, runnerSettings, toolEnvironment, commandLine, getRunnerId(), context);
    }
    ProcessHandler handler = new ProcessHandler(commandLine.createProcess());
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
        System.out.print(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        System.out.println("Process finished with exit code " + event.getExitCode());
      }
    });
    for (CidrRunConfigurationExtensionBase extension : extensions) {
      extension.attachToProcess(configuration, handler, toolEnvironment, runnerSettings, getRunnerId(), context);
    }
    // Blocks until the program ends and echoes its output to standard output, unlike the IDE,
    // which shows the run in a console of its own and returns while the program keeps running.
    handler.run(-1);
    // Always null in this stub, whereas the IDE's runner returns the descriptor of the run it
    // started.
    return null;
  }
}
