/*
 * Converts gcov text reports into IntelliJ coverage data. parseModel hands the session data file
 * to GCovCoverageParser, which reads the .gcov files under its "coverage" subdirectory.
 * loadCoverageData then builds, for each file model that has lines, a line array on the file's
 * ClassData and branch counters on its CidrBranchCoverageFileData. createLineData fills in one
 * line and adds that line's branches to the shared per-file counters.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.openapi.project.Project
import com.intellij.rt.coverage.data.ClassData
import com.intellij.rt.coverage.data.LineData
import com.intellij.rt.coverage.data.ProjectData
import com.jetbrains.cidr.execution.coverage.CidrBranchCoverageFileData
import com.jetbrains.cidr.execution.coverage.CidrCoverageBundle
import com.jetbrains.cidr.execution.coverage.CidrCoverageEnabledConfiguration
import com.jetbrains.cidr.execution.coverage.CidrCoverageEngine
import com.jetbrains.cidr.execution.coverage.CidrCoverageSettings
import com.jetbrains.cidr.execution.coverage.CidrCoverageUtil
import com.jetbrains.cidr.execution.coverage.CidrProjectData
import com.jetbrains.cidr.execution.coverage.cidrCoverageLog
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File

class GCovCoverageRunner : CoverageRunner() {
    companion object {
        const val ID: String = "gcov"
    }

    override fun getPresentableName(): String = CidrCoverageBundle.message("gcov.name")

    override fun getDataFileExtension(): String = "gcov"

    override fun getId(): String = ID

    override fun acceptsCoverageEngine(engine: CoverageEngine): Boolean = engine is CidrCoverageEngine

    override fun loadCoverageData(sessionDataFile: File, baseCoverageSuite: CoverageSuite?): ProjectData {
        val enabledConfiguration: CoverageEnabledConfiguration? = CidrCoverageEnabledConfiguration.getCoverageEnabledConfiguration(baseCoverageSuite)
        // With no environment from the suite, a default CidrToolEnvironment is used.
        val environment: CidrToolEnvironment = CidrCoverageUtil.getEnvironment(baseCoverageSuite) ?: CidrToolEnvironment()

        // This stays null when the suite has no coverage-enabled configuration or no coverage file
        // path.
        val workingDirectory: File? = enabledConfiguration?.coverageFilePath?.let { File(it) }
        val models: Array<GCovCoverageModel> = parseModel(sessionDataFile, workingDirectory, environment, baseCoverageSuite?.project)
        val data = CidrProjectData()

        for (m in models) {
            if (m.lines.isNotEmpty()) {
                val classData = data.getOrCreateClassData(m.filePath)
                val branchData = data.getOrCreateBranchCoverageData(m.filePath)
                // Slots are indexed directly by lineIndex, so the last model line must carry the
                // largest index. For example, a last lineIndex of 41 gives 42 slots, and lines
                // that are never filled stay null.
                val lines = arrayOfNulls<LineData>(m.lines.last().lineIndex + 1)
                for (line in m.lines) {
                    // Lines with totalHits of -1 get no LineData and keep a null slot.
                    if (line.totalHits == -1) continue

                    // A failure on one line is logged and leaves that slot null, while the rest of
                    // the file is still processed.
                    try {
                        lines[line.lineIndex] = createLineData(line, classData, branchData)
                    } catch (e: Exception) {
                        cidrCoverageLog.warn("Failed to create gcov coverage line data", e)
                    }
                }
                // With branch coverage on, a file that has executed lines but no branch records
                // reports 1 of 1 branches covered instead of 0 of 0.
                if (CidrCoverageSettings.getInstance().branchCoverage && branchData.totalBranches == 0) {
                    if (lines.any { it != null && it.hits > 0 }) {
                        branchData.totalBranches = 1
                        branchData.coveredBranches = 1
                    }
                }
                // fillArrays runs only after all jumps for every line have been added.
                for (lineData: LineData? in lines) lineData?.fillArrays()
                classData.lines = lines
            }
        }

        return data
    }

    private fun parseModel(sessionDataFile: File, workingDirectory: File?, environment: CidrToolEnvironment, project: Project?): Array<GCovCoverageModel> {
        val parser = GCovCoverageParser()
        return parser.parse(sessionDataFile, workingDirectory, environment, project)
    }

    /**
     * Each branch of each block becomes a jump, and jumps are numbered consecutively across all
     * blocks on the line. trueHits is the taken count, and falseHits is the block hits minus
     * taken, floored at zero. For example, block hits 10 with taken 3 gives 3 and 7, while taken
     * 12 gives 12 and 0.
     */
    private fun createLineData(line: GCovCoverageModel.GCovLineModel, classData: ClassData, branchData: CidrBranchCoverageFileData): LineData {
        val lineData = LineData(line.lineIndex, null)
        lineData.hits = line.totalHits
        if (!line.blocks.isEmpty()) {
            var branchIndex = 0
            for (b in line.blocks) {
                for (branch in b.branches) {
                    val jumpData = lineData.addJump(branchIndex++)
                    jumpData.trueHits = branch.taken
                    jumpData.falseHits = (b.hits - branch.taken).coerceAtLeast(0)

                    branchData.totalBranches++
                    if (branch.taken > 0) branchData.coveredBranches++
                }
            }
        }

        // If classData already holds a line array, for example one stored by an earlier model with
        // the same file path, the old entry at this index is merged into the new line.
        val oldLines = classData.lines

        if (oldLines != null) {
            val oldLineData = oldLines[line.lineIndex] as LineData?
            if (oldLineData != null) {
                lineData.merge(oldLineData)
            }
        }

        return lineData
    }
}
