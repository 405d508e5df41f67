/*
 * Parses a gcov text report into the model of one source file: its counted lines, each with its
 * blocks and each block with its branches. loadFrom reads the report with the first charset that
 * decodes it, then tests every trimmed line against the regexes in a fixed order. Specialization
 * headers are skipped, preamble tags set the source path, and line counts append a line model.
 * Block and branch rows attach to line models that are already recorded, so the report must list a
 * line before its blocks and branches.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.encoding.EncodingRegistry
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.execution.coverage.cidrCoverageLog
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File
import java.nio.charset.Charset
import java.nio.charset.MalformedInputException
import java.nio.file.Files
import java.nio.file.Path

/**
 * filePath is the canonical local path from the last "Source" preamble tag, or empty if the report
 * has none.
 */
data class GCovCoverageModel(val filePath: String, val lines: List<GCovLineModel>) {
  data class GCovLineModel(val lineIndex: Int, val totalHits: Int) {
    /**
     * Blocks are filled in after construction and are declared in the body, so the data class
     * equals and hashCode ignore them.
     */
    val blocks = mutableListOf<GCovBlockModel>()
  }

  data class GCovBlockModel(val blockIndex: Int, val hits: Int) {
    val branches = mutableListOf<GCovBranchModel>()
  }

  data class GCovBranchModel(val branchNumber: Int, val taken: Int)

  companion object {
    /**
     * The five-character markers all become zero hits, "-" becomes -1 for a non-executable line,
     * and anything else must be a decimal count.
     */
    private const val HITS_PATTERN = """#####|=====|\$\$\$\$\$|%%%%%|-|[0-9]+"""

    private val PREAMBLE_REGEX = Regex("""-:\s*0:(.+?):(.+)""")

    private val LINE_EXECUTION_REGEX = Regex("""($HITS_PATTERN)\*?:\s*([0-9]+):(.*)""")
    private val BLOCK_REGEX = Regex("""($HITS_PATTERN):\s*([0-9]+)-block\s+([0-9]+)""")
    /**
     * Any text after the taken count is matched by the last group and then ignored.
     */
    private val BRANCH_TAKEN_REGEX = Regex("""branch\s+([0-9]+)\s+taken\s+([0-9]+)(.*)""")
    private val BRANCH_NEVER_EXECUTED_REGEX = Regex("""branch\s+([0-9]+)\s+never executed""")

    private val TEMPLATE_SPECIALIZATION_REGEX = Regex("""------------------|(?!($HITS_PATTERN)\*?:\s*[0-9]+:).*:""")

    fun loadFrom(path: Path, workingDirectory: File?, project: Project?, environment: CidrToolEnvironment): GCovCoverageModel {
      var filePath = ""
      val lines = ArrayList<GCovLineModel>()

      var unrecognizedLines = 0

      // If no charset can decode the file, readLines returns an empty list and the result has an
      // empty path and no lines.
      for (line in readLines(path, project)) {
        // Separator rows and lines ending in a colon (specialization headers such as "foo<int>:"),
        // but not counted source lines such as "1:    4:    case 1:", are skipped before any other
        // pattern is tried.
        if (line.matches(TEMPLATE_SPECIALIZATION_REGEX)) {
          continue
        }

        val preambleMatch = PREAMBLE_REGEX.matchEntire(line)
        if (preambleMatch != null) {
          val tagName = preambleMatch.groupValues[1].trim()
          val tagValue = preambleMatch.groupValues[2].trim()

          if (StringUtil.equalsIgnoreCase(tagName, "source")) {
            // Other preamble tags are consumed without effect.
            filePath = getFilePath(tagValue, workingDirectory, environment)
          }

          continue
        }

        val lineExecutionMatch = LINE_EXECUTION_REGEX.matchEntire(line)
        if (lineExecutionMatch != null) {
          val rawHits = lineExecutionMatch.groupValues[1]
          val lineIndex = lineExecutionMatch.groupValues[2].toInt()

          if (lines.isNotEmpty() && lines.last().lineIndex >= lineIndex) {
            // Skip entries for lines that were already recorded
            continue
          }

          lines.add(GCovLineModel(lineIndex, getHits(rawHits)))
          continue
        }

        val blockMatch = BLOCK_REGEX.matchEntire(line)
        if (blockMatch != null) {
          val hits = getHits(blockMatch.groupValues[1])
          val lineIndex = blockMatch.groupValues[2].toInt()
          val blockIndex = blockMatch.groupValues[3].toInt()

          // The newest lines are searched first. A block whose line number was never recorded is
          // dropped.
          lines.asReversed().firstOrNull { it.lineIndex == lineIndex }?.blocks?.add(GCovBlockModel(blockIndex, hits))

          continue
        }

        val branchTakenMatch = BRANCH_TAKEN_REGEX.matchEntire(line)
        if (branchTakenMatch != null) {
          val branchNumber = branchTakenMatch.groupValues[1].toInt()
          val taken = branchTakenMatch.groupValues[2].toInt()
          // Branches go to the last block of the most recent line, even when their block row named
          // a different line.
          getOrCreateNearestBlock(lines)?.branches?.add(GCovBranchModel(branchNumber, taken))

          continue
        }

        val branchNotExecutedMatch = BRANCH_NEVER_EXECUTED_REGEX.matchEntire(line)
        if (branchNotExecutedMatch != null) {
          val branchNumber = branchNotExecutedMatch.groupValues[1].toInt()
          getOrCreateNearestBlock(lines)?.branches?.add(GCovBranchModel(branchNumber, 0))

          continue
        }

        // This counter is only reported in the debug log.
        unrecognizedLines++
      }

      cidrCoverageLog.debug("Completed parse of .gcov file with local path: $filePath, lineModels: ${lines.size}, unrecognized lines: $unrecognizedLines")

      return GCovCoverageModel(filePath, lines)
    }

    private fun readLines(path: Path, project: Project?): List<String> {
      for (charset in getEncodings(path, project)) {
        try {
          // A strict decoder throws MalformedInputException on undecodable bytes, and the next
          // charset is tried.
          return Files.readAllLines(path, charset).map { it.trim() }
        }
        catch (e: MalformedInputException) {
          continue
        }
      }

      cidrCoverageLog.warn("Failed to read text from $path: No appropriate encoding")

      return emptyList()
    }

    private fun getEncodings(path: Path, project: Project?) : List<Charset> {
      val fileName = extractFileName(path)

      val result = mutableListOf<Charset>()

      if (project != null) {
        // Index access needs a read action. Every project file with the same base name adds its
        // configured encoding, so those are tried first.
        val files = runReadAction { FilenameIndex.getVirtualFilesByName(fileName, GlobalSearchScope.projectScope(project)) }
        for (file in files) {
          val sourcesCharset = EncodingRegistry.getInstance().getEncoding(file, true)
          if (sourcesCharset != null) {
            result.add(sourcesCharset)
          }
        }
      }

      result.add(Charset.defaultCharset())
      result.add(Charsets.UTF_8)

      // distinct keeps first occurrences in order: project encodings first, then the default
      // charset, then UTF-8.
      return result.distinct()
    }

    /**
     * The first "##" part ending in .gcov or .gcda gives the name: "x##main.cpp.gcov" becomes
     * "main.cpp". If no part ends that way, the whole name is returned.
     */
    fun extractFileName(path: Path) : String {
      val fileName = path.fileName.toString()

      val fileNameParts = fileName.split("##")

      for(part in fileNameParts) {
        if (part.endsWith(".gcov")) {
          return part.substring(0, part.lastIndexOf(".gcov"))
        }

        if (part.endsWith(".gcda")) {
          return part.substring(0, part.lastIndexOf(".gcda"))
        }
      }

      return fileName
    }

    private fun getFilePath(tagValue: String, workingDirectory: File?, environment: CidrToolEnvironment): String =
      if (FileUtil.isAbsolute(tagValue))
        /**
         * Relative paths are resolved against the working directory, which may be null.
         */
        FileUtil.toCanonicalPath(environment.toLocalPath(tagValue))
      else
        FileUtil.toCanonicalPath(environment.toLocalPath(workingDirectory, tagValue))

    private fun getOrCreateNearestBlock(lines: ArrayList<GCovLineModel>) : GCovBlockModel? {
      val currentLine = lines.lastOrNull() ?: return null

      if (currentLine.blocks.isEmpty()) {
        // For a line without block rows, a block 0 is created that carries the line's total hits,
        // so branches still have a parent.
        currentLine.blocks.add(GCovBlockModel(0, currentLine.totalHits))
      }

      return currentLine.blocks.last()
    }

    private fun getHits(rawHits: String): Int =
      when (rawHits) {
        "#####" -> 0
        "=====" -> 0
        "\$\$\$\$\$" -> 0
        "%%%%%" -> 0
        "-" -> -1
        else -> rawHits.toInt()
      }
  }
}
