package com.jetbrains.cidr.execution.coverage.gcov

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.execution.coverage.CidrCoverageBundle
import com.jetbrains.cidr.execution.coverage.cidrCoverageLog
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File
import java.nio.file.Path

class GCovCoverageParser {
    fun parse(rootDirectory: File, workingDirectory: File?, environment: CidrToolEnvironment, project: Project?): Array<GCovCoverageModel> {
        val models = Ref.create<List<GCovCoverageModel>>()
        val host = environment.hostMachine

        // The lambda runs under a cancellable modal progress and returns nothing, so its result is
        // passed out through the Ref and read once the call returns. If the user cancels, the Ref
        // stays unset and the coverage is empty.
        ProgressManager.getInstance().runProcessWithProgressSynchronously({
            val coverage = FileUtil.join(rootDirectory.path, "coverage")
            val coveragePath = host.getPath(coverage)

            // The search is not recursive, so only .gcov files directly inside the "coverage"
            // subdirectory of the root are read.
            val gcovFiles = GCovUtils.getGCovFiles(host, coveragePath, false)

            models.set(doLoadCoverageModels(gcovFiles, workingDirectory, project, environment))
        }, CidrCoverageBundle.message("coverage.reading.output.data"), true, project)

        return models.get()?.toTypedArray() ?: emptyArray()
    }

    private fun doLoadCoverageModels(gcovFiles: List<Path>, workingDirectory: File?, project: Project?, environment: CidrToolEnvironment): List<GCovCoverageModel> {
        cidrCoverageLog.info("Total number of gcov files: ${gcovFiles.size}")

        // Files are parsed in parallel. A file that throws is logged and dropped, so the result
        // can be shorter than the input list.
        return gcovFiles.parallelStream().map {
            try {
                return@map GCovCoverageModel.loadFrom(it, workingDirectory, project, environment)
            }
            catch (e: Exception) {
                cidrCoverageLog.warn("Failed to parse gcov file: ${e.message}")
                return@map null
            }
        }.toList().filterNotNull()
    }
}
