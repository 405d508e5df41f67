/*
 * After a run ends, runs the configured gcov tool on every .gcda file found under the coverage
 * data root and gathers the resulting .gcov files into a "coverage" subfolder there. The tool runs
 * with the root as its working directory, so its outputs are picked up from the root's top level.
 * Inputs with a unique file name run in parallel and their outputs are moved in one batch. Inputs
 * that share a name run one at a time, each followed by moving its outputs under a random prefix,
 * so same-named outputs never meet in the root.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.execution.coverage.CidrCoverageBundle
import com.jetbrains.cidr.execution.coverage.CidrCoverageComposer
import com.jetbrains.cidr.execution.coverage.CidrCoverageDataFileProvider
import com.jetbrains.cidr.execution.coverage.CidrCoverageUtil
import com.jetbrains.cidr.execution.coverage.cidrCoverageLog
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.UUID

/**
 * Registers under the id "gcov"; nothing is prepared before launch, and all work happens in
 * afterProcessTerminated.
 */
class GCovCoverageComposer : CidrCoverageComposer("gcov") {
    override fun beforeProcessExecution(
        configuration: RunConfiguration,
        environment: CidrToolEnvironment,
        cmdLine: GeneralCommandLine,
        context: UserDataHolder,
        indicator: ProgressIndicator
    ) {
      // noop
    }

    override fun afterProcessTerminated(
        configuration: RunConfiguration,
        environment: CidrToolEnvironment,
        event: ProcessEvent,
        context: UserDataHolder,
        indicator: ProgressIndicator
    ) {
        // A missing root only logs at debug level and returns, so a run without coverage data ends
        // quietly instead of failing.
        val rootDirectory = getCoverageRootDirectory(configuration) ?: run {
            cidrCoverageLog.debug("gcov coverage root directory is null or not found")
            return
        }
        val rootDirectoryPath = environment.hostMachine.getPath(rootDirectory)
        val gcdaFiles = GCovUtils.getGCDAFiles(environment.hostMachine, rootDirectoryPath, true)
        // The tool provider is checked only after the root is scanned; if it is absent, the whole
        // step fails with an ExecutionException.
        val toolsProvider = GCovCoverageToolProvider.getInstance(configuration) ?: throw ExecutionException(
            CidrCoverageBundle.message("gcov.tools.missing")
        )

        // Group the `.gcda` files by file name. Files with a unique name are processed in parallel.
        // Files sharing a name with another one are processed one by one, and after each of them
        // the resulting `.gcov` files are moved with a unique prefix.
        val gcdaFilesGroupedByFileName = gcdaFiles.groupBy { File(it.toString()).name }
        val gcdaFilesToParallelProcess = ArrayList<Path>()
        val gcdaFilesToSequentialProcess = ArrayList<Path>()

        // For example, a/foo.gcda, b/foo.gcda and c/bar.gcda give bar.gcda to the parallel list
        // and both foo.gcda files to the sequential list.
        for ((_, files) in gcdaFilesGroupedByFileName) {
            if (files.size == 1) {
                gcdaFilesToParallelProcess.add(files[0])
            } else {
                gcdaFilesToSequentialProcess.addAll(files)
            }
        }

        cidrCoverageLog.info("Number of .gcov files for parallel processing: ${gcdaFilesToParallelProcess.size}")
        cidrCoverageLog.info("Number of .gcov files for sequential processing: ${gcdaFilesToSequentialProcess.size}")

        // An ExecutionException thrown for any file ends the stream and propagates, so the
        // remaining files and the move steps below are skipped.
        gcdaFilesToParallelProcess.parallelStream().forEach { gcdaFile ->
            processGcdaFile(
                gcdaFile.toString(), rootDirectory, indicator, configuration, environment, toolsProvider
            )
        }
        // Stops before any moving if the user cancelled while the parallel phase ran.
        indicator.checkCanceled()

        // Move the `.gcov` files created during the parallel execution to a `coverage` folder inside the root directory.
        val outputDirectoryPath = getOrCreateOutputCoverageDirectory(rootDirectoryPath, environment)
        // This batch move must come before the sequential loop, since the per-file move below
        // sweeps every .gcov left in the root and would otherwise give the parallel outputs
        // prefixed names too.
        CidrCoverageUtil.moveFilesWithExtensionInBatchMode(
            environment.hostMachine, rootDirectoryPath, outputDirectoryPath, false, ".gcov"
        )

        // sequentially process remaining files
        gcdaFilesToSequentialProcess.forEach { gcdaFile ->
            processGcdaFile(
                gcdaFile.toString(), rootDirectory, indicator, configuration, environment, toolsProvider
            )
            // Moving right after each tool run keeps the next same-named input from overwriting
            // these outputs in the root.
            moveGcovFilesToOutputDirWithUniquePrefix(rootDirectoryPath, outputDirectoryPath, environment)
        }
    }

    private fun getOrCreateOutputCoverageDirectory(
        rootDirectory: Path,
        environment: CidrToolEnvironment
    ): Path {
        val outputDirectory = FileUtil.join(rootDirectory.toString(), "coverage")
        val outputDirectoryPath = environment.hostMachine.getPath(outputDirectory)
        // Creates only one level; the root itself is already known to exist because it was scanned
        // above.
        if (!Files.exists(outputDirectoryPath)) {
            Files.createDirectory(outputDirectoryPath)
        }
        return outputDirectoryPath
    }

    private fun moveGcovFilesToOutputDirWithUniquePrefix(
        rootDirectory: Path, targetDirectory: Path, environment: CidrToolEnvironment
    ) {
        // Files.list is not recursive, so only .gcov files directly in the root are moved; use
        // closes the directory stream.
        Files.list(rootDirectory).use { files -> files.filter { it.toString().endsWith(".gcov") }
            .forEach {
                val fileName = File(it.toString()).name
                // The random UUID prefix keeps same-named .gcov files from different object
                // directories apart, e.g. two "main.cpp.gcov" become "<uuid1>##main.cpp.gcov" and
                // "<uuid2>##main.cpp.gcov", which extractFileName splits on "##".
                val newFileName = "${UUID.randomUUID()}##$fileName"
                val targetPath = environment.hostMachine.getPath(targetDirectory.toString(), newFileName)
                // REPLACE_EXISTING only matters if a prefixed name already exists, which the
                // random prefix makes unlikely.
                Files.move(it, targetPath, StandardCopyOption.REPLACE_EXISTING)
            } }
    }

    private fun processGcdaFile(
        inputFile: String,
        workingDirectory: String,
        indicator: ProgressIndicator,
        configuration: RunConfiguration,
        environment: CidrToolEnvironment,
        toolsProvider: GCovCoverageToolProvider
    ) {
        // A null command line means the tool could not be resolved for this configuration,
        // reported by the tool's name.
        val cmdLine = toolsProvider.createCommandLine(
            environment.toEnvPath(inputFile), workingDirectory, configuration, environment
        ) ?: throw ExecutionException(
            CidrCoverageBundle.message(
                "coverage.tool.not.found", toolsProvider.getToolName(configuration)
            )
        )

        val processOutput = try {
            environment.hostMachine.runProcess(cmdLine, indicator, -1)
        } catch (exception: ExecutionException) {
            throw ExecutionException(CidrCoverageBundle.message("gcov.tools.failed", exception.message))
        }

        // Output on stderr alone is only logged as a warning; only a non-zero exit code fails the
        // file.
        if (processOutput.stderr.isNotEmpty()) {
            cidrCoverageLog.warn("${toolsProvider.getToolName(configuration)} finished with stderr: ${processOutput.stderr}")
        }
        if (processOutput.exitCode != 0) {
            throw ExecutionException(CidrCoverageBundle.message("gcov.tools.failed", processOutput.stderr))
        }
    }

    /**
     * Null when no data file provider is registered for this runner id or it has no local data
     * path.
     */
    private fun getCoverageRootDirectory(configuration: RunConfiguration): String? =
        CidrCoverageDataFileProvider.getInstance(configuration, coverageRunnerId)
            ?.getLocalCoverageDataPath(configuration)
}
