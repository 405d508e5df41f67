/*
 * Runs configurations under the Coverage executor. canRun accepts a profile only when the executor
 * id is Coverage, the profile is a RunConfigurationBase, a coverage engine applies and the base
 * runner agrees. doExecute repeats the engine check at launch, records usage and hands off to the
 * base runner. Otherwise it logs a warning and throws. Each configuration gets a fresh
 * CoverageRunnerData as its runner settings.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.cidr.execution.CidrRunner

internal class CidrCoverageProgramRunner : CidrRunner() {
  override fun getRunnerId(): String = RUNNER_ID

  /**
   * The checks short-circuit in order, so super.canRun is consulted only after an applicable
   * engine has been found.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean =
    executorId == "Coverage"
    && profile is RunConfigurationBase<*>
    && CidrCoverageEngine.getApplicableEngine(profile) != null
    && super.canRun(executorId, profile)

  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings =
    CoverageRunnerData()

  /**
   * The engine check is repeated here. With no applicable engine this method never returns null;
   * it throws an ExecutionException with a localized message.
   */
  @RequiresEdt
  override fun doExecute(state: RunProfileState, environment: ExecutionEnvironment): RunContentDescriptor? {
    val profile = environment.runProfile
    if (profile is RunConfigurationBase<*>) {
      val engine = CidrCoverageEngine.getApplicableEngine(profile)
      if (engine != null) {
        // The runner value is always the gcov/llvm constant, whichever engine matched.
        CidrCoverageUsageTriggerCollector.EXECUTE.log(CidrCoverageUsageTriggerCollector.GCOV_RUNNER)
        triggerUsage(environment.runnerAndConfigurationSettings)
        return super.doExecute(state, environment)
      }
    }
    cidrCoverageLog.warn("Cannot execute code coverage")
    throw ExecutionException(CidrCoverageBundle.message("coverage.not.available"))
  }

  companion object {
    /**
     * JvmStatic exposes the id to Java callers as a static getter on the class.
     */
    @JvmStatic
    val RUNNER_ID: String = "CidrCoverageRunner"
  }
}
