/*
 * Represents one coverage suite tied to a CidrCoverageEngine, which getCoverageEngine returns with
 * its narrowed type. Beyond the base suite data, it carries a tool environment and per-file
 * coverage summaries. Outside code assigns both, and both start empty or null.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.BaseCoverageAnnotator
import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

internal class CidrCoverageSuite : BaseCoverageSuite {
  private val myCoverageEngine: CidrCoverageEngine
  var toolEnvironment: CidrToolEnvironment? = null
  /**
   * Keyed by String; stays an empty map until replaced, so readers see no summaries before
   * assignment.
   */
  var summaries: Map<String, BaseCoverageAnnotator.FileCoverageInfo> = emptyMap()

  constructor(engine: CidrCoverageEngine) : super() {
    myCoverageEngine = engine
  }

  constructor(engine: CidrCoverageEngine,
              name: String,
              project: Project,
              runner: CoverageRunner,
              fileProvider: CoverageFileProvider,
              timestamp: Long) : super(name, project, runner, fileProvider, timestamp) {
    myCoverageEngine = engine
  }

  override fun getCoverageEngine(): CidrCoverageEngine = myCoverageEngine

  /**
   * The empty body replaces the base implementation, so calling this deletes nothing.
   */
  override fun deleteCachedCoverageData() {
    // Intentionally does nothing
  }
}
