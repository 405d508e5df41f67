/*
 * Binds a tool environment and project to a run configuration's current coverage suite and reads
 * the suite's configuration and runner back. It also shows coverage balloons and deletes or moves
 * files by extension on a host machine. The batch variants build one `find` command that combines
 * a name pattern with an action. They fall back to handling files one at a time when the host is
 * not plain Linux or the command fails. The sequential variants list files through the host search
 * and act on each in turn, so an exception partway leaves earlier files already deleted or moved.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.toolchains.CidrToolsUtil
import com.jetbrains.cidr.toolchains.OSType
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import javax.swing.event.HyperlinkListener

class CidrCoverageUtil {
  companion object {
    /**
     * Limit for each batch `find` process: 60 * 1000 ms, that is one minute.
     */
    private const val TIMEOUT_IN_MS = 60 * 1000

    /**
     * Returns null both for a null suite and for any suite that is not a CidrCoverageSuite.
     */
    fun getEnvironment(coverageSuite: CoverageSuite?): CidrToolEnvironment? {
      return if (coverageSuite is CidrCoverageSuite) coverageSuite.toolEnvironment else null
    }

    fun prepareCoverageSuite(configuration: RunConfigurationBase<*>, environment: CidrToolEnvironment, project: Project) {
      // The configuration must already have a current suite, or the `!!` on the next step throws.
      val coverageSuite = CoverageEnabledConfiguration.getOrCreate(configuration).currentCoverageSuite
      (coverageSuite as BaseCoverageSuite?)?.project = project
      setEnvironment(coverageSuite!!, environment)
    }

    private fun setEnvironment(coverageSuite: CoverageSuite, environment: CidrToolEnvironment) {
      // Other suite types still get the project but silently keep no environment.
      if (coverageSuite is CidrCoverageSuite) {
        coverageSuite.toolEnvironment = environment
      }
    }

    @Suppress("DEPRECATION")
    fun showBalloon(@NlsContexts.PopupContent message: String, messageType: MessageType, listener: HyperlinkListener?, project: Project) {
      // The tool window calls run on the event dispatch thread. If no "Coverage" window is
      // registered, no balloon is shown.
      runInEdt {
        val toolWindowManager = ToolWindowManager.getInstance(project)
        val coverageWindow = toolWindowManager.getToolWindow("Coverage") ?: return@runInEdt
        coverageWindow.setShowStripeButton(true)
        toolWindowManager.notifyByBalloon("Coverage", messageType, message, null, listener)
      }
    }

    fun getCoverageRunner(configuration: RunConfiguration): CoverageRunner {
      // The configuration must be a RunConfigurationBase with a coverage runner set, or the cast
      // or the `!!` throws.
      return CoverageEnabledConfiguration.getOrCreate(configuration as RunConfigurationBase<*>).coverageRunner!!
    }

    fun getRunConfiguration(coverageSuite: CoverageSuite?): RunConfiguration? {
      return if (coverageSuite is BaseCoverageSuite) coverageSuite.configuration else null
    }

    @Throws(IOException::class, ExecutionException::class)
    fun deleteFilesWithExtensionsSequentially(hostMachine: HostMachine,
                                              sourceDir: Path,
                                              recursive: Boolean,
                                              vararg extensions: String) {
      hostMachine
        .findFilesWithExtension(sourceDir, recursive, *extensions)
        .forEach { Files.delete(it) }
    }

    @Throws(IOException::class, ExecutionException::class)
    fun deleteFilesWithExtensionsInBatchMode(hostMachine: HostMachine,
                                             sourceDir: Path,
                                             recursive: Boolean,
                                             vararg extensions: String) {
      // An empty array matches nothing, and buildSearchPattern reads extensions[0], so it must not
      // reach the batch path.
      if (extensions.isEmpty()) return
      if (isBatchModeApplicable(hostMachine)) {
        // A true result means `find` already deleted every match. A false result is logged and the
        // sequential pass then handles whatever is still left.
        if (executeBatchFindCommand(hostMachine, sourceDir.toString(), recursive, extensions, listOf("-delete"))) {
          return
        }
        cidrCoverageLog.warn("Failed to delete files in batch, fallback to sequential removal")
      }
      deleteFilesWithExtensionsSequentially(hostMachine, sourceDir, recursive, *extensions)
    }

    @Throws(IOException::class, ExecutionException::class)
    fun moveFilesWithExtensionsSequentially(hostMachine: HostMachine,
                                            sourceDir: Path,
                                            targetDir: Path,
                                            recursive: Boolean,
                                            vararg extensions: String) {
      hostMachine
        .findFilesWithExtension(sourceDir, recursive, *extensions)
        .forEach {
          // Every file lands directly in targetDir under its own name. With recursive search,
          // same-named files from different subdirectories overwrite each other, and the last one
          // moved wins.
          val targetFile = hostMachine.getPath(targetDir.toString(), it.fileName.toString())
          Files.move(it, targetFile, StandardCopyOption.REPLACE_EXISTING)
        }
    }

    @Throws(IOException::class, ExecutionException::class)
    fun moveFilesWithExtensionInBatchMode(hostMachine: HostMachine,
                                          sourceDir: Path,
                                          targetDir: Path,
                                          recursive: Boolean,
                                          vararg extensions: String) {
      if (extensions.isEmpty()) return
      if (isBatchModeApplicable(hostMachine)) {
        // `find` substitutes each match for `{}` and runs `mv` once per file. The ";" is passed as
        // its own argument without a shell, so it needs no escaping.
        val execArguments = listOf("-exec", "mv", "{}", targetDir.toString(), ";")
        if (executeBatchFindCommand(hostMachine, sourceDir.toString(), recursive, extensions, execArguments)) {
          return
        }
        // Moving may already have happened for some files, so the sequential pass only sees the
        // files that remain in sourceDir.
        cidrCoverageLog.warn("Failed to move files in batch, fallback to sequential moving")
      }
      moveFilesWithExtensionsSequentially(hostMachine, sourceDir, targetDir, recursive, *extensions)
    }

    private fun executeBatchFindCommand(hostMachine: HostMachine,
                                        workingDir: String,
                                        recursive: Boolean,
                                        extensions: Array<out String>,
                                        extraArguments: List<String>): Boolean {
      val findCommandLine = GeneralCommandLine("find")
      if (!recursive) {
        // With depth 1, only sourceDir's own entries are matched and subdirectories are skipped.
        findCommandLine.withParameters("-maxdepth", "1")
      }
      findCommandLine
        .withParameters("-type", "f")
        .withParameters(buildSearchPattern(extensions))
        .withParameters(extraArguments)
        .withWorkDirectory(workingDir)

      val output = hostMachine.runProcess(findCommandLine, TIMEOUT_IN_MS)
      // The boolean comes from checkSuccess on the process output, and it decides whether the
      // callers fall back.
      return CidrToolsUtil.checkSuccess(findCommandLine, output, cidrCoverageLog)
    }

    /**
     * For [".gcda", ".gcno"] the pattern is ( -name *.gcda -or -name *.gcno ). The parentheses
     * make `-type f` and the trailing action apply to both names, not only the last one.
     */
    private fun buildSearchPattern(extensions: Array<out String>): List<String> {
      val pattern = ArrayList<String>()
      pattern.add("(")
      pattern.add("-name")
      pattern.add("*" + extensions[0])
      for (i in 1 until extensions.size) {
        pattern.add("-or")
        pattern.add("-name")
        pattern.add("*" + extensions[i])
      }
      pattern.add(")")
      return pattern
    }

    // Batch mode runs `find`, so it is used only on Linux hosts that are not WSL
    private fun isBatchModeApplicable(hostMachine: HostMachine) =
      hostMachine.osType == OSType.LINUX && !hostMachine.name.startsWith("WSL", true)
  }
}
