/*
 * Wraps a run configuration's launch with code-coverage handling in two phases. Before launch, a
 * modal task deletes old coverage data and, unless an external tool composes coverage, lets the
 * applicable composer change the command line. After termination, results go either straight to
 * the platform's CoverageHelper or through a background task that converts and imports them. The
 * two phases share state only through the CLEAN_FAILED flag in the ConfigurationExtensionContext.
 * The composer, data-file provider and engine are looked up again from the configuration on each
 * call, and the protected open steps let subclasses replace single stages.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageHelper
import com.intellij.coverage.view.CoverageViewManager
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

/**
 * Attach to the process/test output listener, process the coverage after
 * the execution is terminated.
 */
@Suppress("UnstableApiUsage")
open class CidrDefaultCoverageComposerRunner : CidrCoverageComposerRunner() {
  /**
   * Per-run flag kept in the extension context; it is set only when the pre-launch task throws and
   * is read after termination to skip coverage for that run.
   */
  private val CLEAN_FAILED: Key<Boolean> = Key.create("CLEAN_FAILED")

  /**
   * Accepts every configuration; whether anything is actually done depends on the composer and
   * engine found for it later.
   */
  override fun isApplicableFor(configuration: CidrRunConfiguration<*, *>) = true

  override fun beforeProcessExecution(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                                      environment: CidrToolEnvironment,
                                      cmdLine: GeneralCommandLine,
                                      context: ConfigurationExtensionContext) {
    // Task.Modal blocks until cleanup and injection finish, so stale data is gone before the
    // process starts; the true argument makes the task cancellable.
    ProgressManager.getInstance().run(object : Task.Modal(configuration.project, CidrCoverageBundle.message("coverage.cleaning.directory"), true) {
      override fun run(indicator: ProgressIndicator) {
        try {
          deleteCoverageData(configuration, environment, indicator)
          //if the coverage isn't composed by an external tool - inject coverage commands
          if (!isCoverageComposedByExternalTool(configuration)) {
            onBeforeProcessExecution(configuration, environment, cmdLine, context, indicator)
          }
        } catch (e: Exception) {
          // Any exception, including one from command-line injection, is swallowed; the launch
          // still proceeds, but this flag stops coverage processing afterwards.
          context.putUserData(CLEAN_FAILED, true)
        }
      }
    })
  }

  //attach coverage runner after the execution terminated
  override fun afterProcessTerminated(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                                      handler: ProcessHandler,
                                      environment: CidrToolEnvironment,
                                      runnerSettings: RunnerSettings?,
                                      context: ConfigurationExtensionContext) {
    // Skip the run entirely when cleanup or instrumentation did not complete before launch.
    if (context.getUserData(CLEAN_FAILED) == true) return
    if (isCoverageComposedByExternalTool(configuration)) {
      // When an external tool produces the data, the platform helper attaches to the process and
      // performs the import itself.
      CoverageHelper.attachToProcess(configuration, handler, runnerSettings)
    } else {
      //convert the output before import
      handler.addProcessListener(object : ProcessAdapter() {
        override fun processTerminated(event: ProcessEvent) {
          val project = configuration.project
          // Conversion runs in a cancellable background task so that processTerminated returns
          // without waiting for it.
          ProgressManager.getInstance().run(object : Task.Backgroundable(project, CidrCoverageBundle.message("coverage.processing.progress"), true) {
            override fun run(indicator: ProgressIndicator) {
              processCoverageData(configuration, event, project, environment, context, indicator, runnerSettings)
            }
          })
        }
      })
    }
  }

  /**
   * Steps run in a fixed order: create the view manager on the EDT, let the composer convert raw
   * output, check that data exists, reset the suite on the EDT, prepare the new suite, then
   * import.
   */
  private fun processCoverageData(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                                  event: ProcessEvent,
                                  project: Project,
                                  environment: CidrToolEnvironment,
                                  context: ConfigurationExtensionContext,
                                  indicator: ProgressIndicator,
                                  runnerSettings: RunnerSettings?) {
    try {
      // invokeAndWait blocks this background thread until the view manager exists on the EDT, so
      // the later import can use it.
      ApplicationManager.getApplication().invokeAndWait(Runnable {
        //initialize the coverage view on the EDT
        CoverageViewManager.getInstance(project)
      })
      // A non-zero exit only warns; for example, a test run that exits with 1 because a test
      // failed still has its coverage imported.
      if (event.exitCode != 0) {
        CidrCoverageUtil.showBalloon(CidrCoverageBundle.message("coverage.process.execution.failed"), MessageType.WARNING, null, project)
      }

      onProcessTerminated(configuration, environment, event, context, indicator)
      //Checks that the coverage result file actually exists.
      if (!isCoverageDataExist(configuration, environment)) {
        // The error processor is optional; with none registered, missing data ends processing
        // silently.
        CidrCoverageErrorProcessor.getInstance(configuration)?.onCodeCoverageNotFound(configuration, project)
        return
      }

      ApplicationManager.getApplication().invokeAndWait(Runnable {
        // The old suite is reset on the EDT and waited for before the new suite is prepared.
        CoverageHelper.resetCoverageSuit(configuration)
      })

      CidrCoverageUtil.prepareCoverageSuite(configuration, environment, project)

      CoverageDataManager.getInstance(project).processGatheredCoverage(configuration, runnerSettings)
    } catch (e: ExecutionException) {
      // Only ExecutionException is routed to the error processor; other exceptions escape the
      // background task.
      CidrCoverageErrorProcessor.getInstance(configuration)?.onException(e, configuration, project)
    }
  }

  protected open fun onBeforeProcessExecution(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>,
                                              environment: CidrToolEnvironment,
                                              cmdLine: GeneralCommandLine,
                                              context: ConfigurationExtensionContext,
                                              indicator: ProgressIndicator) {
    val composer = getApplicableComposer(configuration)
    // With no applicable composer, nothing is injected into the command line.
    composer?.beforeProcessExecution(configuration, environment, cmdLine, context, indicator)
  }

  protected open fun onProcessTerminated(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                                         environment: CidrToolEnvironment,
                                         event: ProcessEvent,
                                         context: ConfigurationExtensionContext,
                                         indicator: ProgressIndicator) {
    val composer = getApplicableComposer(configuration)
    composer?.afterProcessTerminated(configuration, environment, event, context, indicator)
  }

  protected open fun isCoverageDataExist(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>,
                                         environment: CidrToolEnvironment): Boolean {
    val provider = getCoverageDataFileProvider(configuration)
    // A null provider yields false, which processCoverageData treats as missing data.
    return provider?.isCoverageDataExist(configuration, environment) == true
  }

  protected open fun getCoverageDataFileProvider(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): CidrCoverageDataFileProvider? {
    val applicableComposer = getApplicableComposer(configuration)
    if (applicableComposer != null) {
      // The provider is selected by the composer's coverageRunnerId, so a configuration without a
      // composer has no provider either.
      return CidrCoverageDataFileProvider.getInstance(configuration, applicableComposer.coverageRunnerId)
    }
    return null
  }

  private fun getApplicableComposer(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): CidrCoverageComposer? =
    CidrCoverageComposer.getApplicableComposer(configuration)

  protected open fun deleteCoverageData(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>,
                                        environment: CidrToolEnvironment,
                                        indicator: ProgressIndicator) {
    // This does nothing when no provider is found, so nothing is deleted and no exception is
    // raised.
    getCoverageDataFileProvider(configuration)?.deleteCoverageData(configuration, environment)
  }

  private fun isCoverageComposedByExternalTool(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): Boolean =
    CidrCoverageEngine.getApplicableEngine(configuration)?.isCoverageComposedByExternalTool() ?: false

}
