/*
 * Converts an llvm-cov JSON export into IntelliJ coverage data. loadCoverageData parses the file
 * under a progress dialog. It then walks each file's segments in order: every line from one
 * counted segment up to the next gets that segment's count, and lines reached by several segments
 * become per-column switch data. If the source has a document, containsStatementsInRange drops
 * lines whose part of a span holds only whitespace or semicolons. The export's per-file line and
 * branch summaries are recorded as well, and the line summaries go to a CidrCoverageSuite.
 */
package com.jetbrains.cidr.execution.coverage.llvm

import com.intellij.coverage.BaseCoverageAnnotator.FileCoverageInfo
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.rt.coverage.data.LineData
import com.intellij.rt.coverage.data.ProjectData
import com.intellij.util.DocumentUtil
import com.jetbrains.cidr.execution.coverage.CidrCoverageBundle
import com.jetbrains.cidr.execution.coverage.CidrCoverageEngine
import com.jetbrains.cidr.execution.coverage.cidrCoverageLog
import com.jetbrains.cidr.execution.coverage.CidrCoverageSuite
import com.jetbrains.cidr.execution.coverage.CidrCoverageUtil
import com.jetbrains.cidr.execution.coverage.CidrProjectData
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File
import java.nio.file.Path

class LLVMCoverageRunner : CoverageRunner() {
  companion object {
    const val ID = "llvm-cov"
  }

  override fun getId() = ID

  override fun getPresentableName() = CidrCoverageBundle.message("llvm.name")

  override fun getDataFileExtension() = "json"

  override fun acceptsCoverageEngine(engine: CoverageEngine) = engine is CidrCoverageEngine

  override fun loadCoverageData(sessionDataFile: File, suite: CoverageSuite?): ProjectData? {
    // The session file path is resolved on the environment's host machine, falling back to a
    // default CidrToolEnvironment, and each file name in the export is mapped back to a local
    // path.
    val env = CidrCoverageUtil.getEnvironment(suite) ?: CidrToolEnvironment()
    val path = env.hostMachine.getPath(sessionDataFile.path)
    val model = parseModel(path, suite?.project) ?: return null

    val projectData = CidrProjectData()
    val summaries = HashMap<String, FileCoverageInfo>()
    model.mappings.forEach { mapping ->
      mapping.fileMappings.forEach { file ->
        val filePath = FileUtil.toCanonicalPath(env.toLocalPath(file.name))
        val fileData = projectData.getOrCreateClassData(filePath)
        // The array index is the 1-based line number, so its size comes from the last segment's
        // line, which relies on segments being sorted by line; a file with no segments gets an
        // empty array.
        val maxLineNumber = file.segments.lastOrNull()?.beginLine ?: -1
        val lines = arrayOfNulls<LineData>(maxLineNumber + 1)
        var prev: LLVMCoverageModel.Segment? = null

        var document: Document? = null
        // The document is looked up under a read action; a null document disables the statement
        // check, so every line in a span is kept.
        runReadAction {
          document = VfsUtil.findFile(Path.of(filePath), false)?.let {
            FileDocumentManager.getInstance().getDocument(it)
          }
        }

        for (current in file.segments) {
          prev?.let {
            for (lineNumber in it.beginLine..current.beginLine) {
              val hit = lines[lineNumber] != null
              val lineData = lines[lineNumber] ?: LineData(lineNumber, null)
              val hits = it.count.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
              val collectedDocument = document
              if (collectedDocument != null && !containsStatementsInRange(it, lineNumber, current, collectedDocument)) continue
              if (hit) {
                // On a second visit the line becomes switch data: a first key of beginColumn - 1
                // holds the earlier hits, and each later segment appends its column and count, for
                // example keys [9, 10] with hits [3, 0]. The line keeps the larger count, 3.
                val info = lineData.getSwitchData(0) ?: lineData.addSwitch(0, intArrayOf(it.beginColumn - 1)).also { data ->
                  data.hits[0] = lineData.hits
                  data.defaultHits = lineData.hits
                }

                info.setKeysAndHits(info.keys + it.beginColumn, info.hits + hits)
              }
              lineData.hits = lineData.hits.coerceAtLeast(hits)
              lines[lineNumber] = lineData
            }
          }

          // A segment without a count closes the current span but opens none.
          prev = if (current.hasCount) current else null
        }
        lines.forEach { it?.fillArrays() }
        fileData.lines = lines

        file.summary?.lines?.let {
          val info = FileCoverageInfo()
          info.coveredLineCount = it.covered
          info.totalLineCount = it.count
          summaries[filePath] = info
        }

        file.summary?.branches?.let {
          val covData = projectData.getOrCreateBranchCoverageData(filePath)
          covData.totalBranches = it.count
          covData.coveredBranches = it.covered
          // A file that reports no branches but has an executed line is shown as one covered
          // branch out of one.
          if (covData.totalBranches == 0 && lines.any { it?.hits?.let { hits -> hits > 0 } == true }) {
            covData.totalBranches = 1
            covData.coveredBranches = 1
          }
        }
      }
    }

    (suite as? CidrCoverageSuite)?.let {
      it.summaries = summaries
    }
    return projectData
  }

  /**
   * Returns whether lineNumber's part of the span, from prev's start to current's start, holds
   * anything besides whitespace or ';'. Segment lines and columns are 1-based. Any line or offset
   * outside the document counts as containing statements, and a line that lies wholly inside the
   * span returns true without scanning.
   */
  private fun containsStatementsInRange(prev: LLVMCoverageModel.Segment,
                                        lineNumber: Int,
                                        current: LLVMCoverageModel.Segment,
                                        document: Document): Boolean {
    if (!DocumentUtil.isValidLine(lineNumber - 1, document)) return true // document lines are zero-based
    if (!DocumentUtil.isValidLine(prev.beginLine - 1, document) || !DocumentUtil.isValidLine(current.beginLine - 1, document)) return true

    val prevOffset = document.getLineStartOffset(prev.beginLine - 1) + prev.beginColumn - 1
    val containingOffsetStart = document.getLineStartOffset(lineNumber - 1)
    val containingOffsetEnd = document.getLineEndOffset(lineNumber - 1)
    val currentOffset = document.getLineStartOffset(current.beginLine - 1) + current.beginColumn - 1
    if (prevOffset <= containingOffsetStart && containingOffsetEnd < currentOffset) return true

    val begin = if (prevOffset > containingOffsetStart) prevOffset else containingOffsetStart
    val end = if (currentOffset < containingOffsetEnd) currentOffset else containingOffsetEnd
    if (!DocumentUtil.isValidOffset(begin, document) || !DocumentUtil.isValidOffset(end, document)) return true

    var currentOffsetForCheck = begin
    while (currentOffsetForCheck >= 0 && currentOffsetForCheck < document.charsSequence.length && (currentOffsetForCheck < end)) {
      val char = document.charsSequence[currentOffsetForCheck++]
      if (!char.isWhitespace() && char != ';') return true
    }
    return false
  }

  /**
   * doParseModel parses synchronously under a cancellable modal progress. Only
   * InvalidModelException is caught, logged as a warning and turned into null; other exceptions
   * propagate.
   */
  private fun parseModel(inputPath: Path, project: Project?): LLVMCoverageModel? {
    return try {
      doParseModel(inputPath, project)
    } catch (e: LLVMCoverageModel.InvalidModelException) {
      cidrCoverageLog.warn(e)
      null
    }
  }

  private fun doParseModel(inputPath: Path, project: Project?): LLVMCoverageModel {
    return ProgressManager.getInstance().runProcessWithProgressSynchronously<LLVMCoverageModel, Exception>(
      {
        LLVMCoverageModel.fromFile(inputPath)
      },
      CidrCoverageBundle.message("coverage.reading.output.data"),
      true, project
    )
  }

}
