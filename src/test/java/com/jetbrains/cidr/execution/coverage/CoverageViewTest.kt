/*
 * Covers the Coverage view in two ways. The first test runs the real gcov sample and checks the
 * printed folder tree, branch sums and summary against gcov's own counts. The other tests work in
 * process: a stub engine and runner hand the shared `data` to the annotator and to
 * CidrDirectoryCoverageViewExtension. addFile fills that same `data`, so what a test adds is what
 * the view reads. The merge test uses `data` directly.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageListNode
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.rt.coverage.data.LineData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class CoverageViewTest {
  @TempDir
  lateinit var dir: Path

  /** Covered branches and all branches of a file, as gcov itself counts them. */
  private fun gcovBranches(gcda: String, file: String): Pair<Int, Int> {
    // -n makes gcov print its report without writing .gcov files. The text after the file's name
    // and "Taken at least once:" looks like "50.00% of 4".
    val report = run(dir, "gcov", "-b", "-c", "-n", gcda).substringAfter("File '$file'").substringAfter("Taken at least once:")
    val total = report.substringAfter("% of ").substringBefore("\n").trim().toInt()
    // The percentage is turned back into a count, e.g. "50.00% of 4" gives total 4 and covered
    // round(50.00 × 4 / 100) = 2.
    return Math.round(report.substringBefore("%").toDouble() * total / 100).toInt() to total
  }

  @Test
  fun `view lists folders and sources only, sums branches per folder and shows the summary and line marks`() {
    writeSample(dir)
    run(dir, "gcc", "--coverage", "-o", "main", "main.c", "lib/util.c")

    val output = runExample("gcov", dir.toString(), dir.resolve("main").toString())

    // Takes the rows between the Element header and the Summary line, drops the rest of the header
    // line, and keeps each row's text before " |" as its element name.
    val elements = output.substringAfter("Element").substringBefore("Summary:").lines().drop(1).map { it.substringBefore(" |").trim() }
    // notes.txt is written by writeSample but must not appear, and empty rows are ignored.
    assertEquals(listOf(dir.fileName.toString(), "coverage", "lib", "util.c", "main", "main.c"), elements.filter { it.isNotEmpty() })
    val (mainCovered, mainTotal) = gcovBranches("main-main.gcda", "main.c")
    val (utilCovered, utilTotal) = gcovBranches("main-util.gcda", "lib/util.c")
    val root = viewRow(output, dir.fileName.toString())!!
    // The root's percentage comes from summed counts, not averaged percentages, with integer
    // division. For example, 3 of 4 and 2 of 6 give 100 × 5 / 10 = 50%.
    assertEquals("${100 * (mainCovered + utilCovered) / (mainTotal + utilTotal)}% branches covered", root[2])
    // lib holds only util.c, so its cell equals util.c's own branch percentage.
    assertEquals("${100 * utilCovered / utilTotal}% branches covered", viewRow(output, "lib")!![2])
    assertEquals("Summary: ${root[1]}, ${root[2]}", output.lines().first { it.startsWith("Summary:") })
    assertEquals(0, lineMarks(output, "lib/util.c")[3])
  }

  private val engine = object : CidrCoverageEngine() {
    override fun getCoverageRunner() = runner
    // Applies to no configuration; the engine only serves to build the suite bundle below.
    override fun isApplicableTo(configuration: RunConfigurationBase<*>) = false
  }

  private val data = CidrProjectData()

  private val runner = object : CoverageRunner() {
    override fun getId() = "test"
    override fun getPresentableName() = "test"
    override fun getDataFileExtension() = "json"
    override fun acceptsCoverageEngine(engine: CoverageEngine) = true
    // The session file is ignored; whatever addFile put into `data` is returned.
    override fun loadCoverageData(sessionDataFile: File, baseCoverageSuite: CoverageSuite?) = data
  }

  /** Annotates the folder with the data and returns the view's cells of a file for columns 0 to 3. */
  private fun cells(project: Project, file: VirtualFile): List<String?> {
    val bundle = CoverageSuitesBundle(CidrCoverageSuite(engine, "test", project, runner, { "" }, 0))
    val annotator = CidrCoverageAnnotator.getInstance(project)
    // The folder is annotated with `data` before the view is created and asked for its cells.
    annotator.annotate(project.contentRoot, bundle, CoverageDataManager.getInstance(project), data, project, null)
    val view = CidrDirectoryCoverageViewExtension(project, bundle, listOf("c"))
    // Asks for columns 0 to 3. In both tests columns 0 and 3 come back null and only lines (1) and
    // branches (2) have text.
    return (0..3).map { view.getPercentage(it, CoverageListNode(project, file, bundle)) }
  }

  /**
   * Writes a source file with one line per entry in hits. Entry i becomes LineData for line i + 1
   * in an array one longer than hits, so index 0 stays null. It then sets the file's branch counts
   * directly.
   */
  private fun addFile(name: String, hits: List<Int>, covered: Int, total: Int): String {
    val path = dir.resolve(name).toString()
    Files.writeString(Path.of(path), "int x;\n".repeat(hits.size))
    data.getOrCreateClassData(path).lines = arrayOfNulls<LineData>(hits.size + 1).also { lines ->
      hits.forEachIndexed { i, h -> lines[i + 1] = LineData(i + 1, null).apply { this.hits = h } }
    }
    data.getOrCreateBranchCoverageData(path).apply { totalBranches = total; coveredBranches = covered }
    return path
  }

  @Test
  fun `percentages by column and branch text only for files with branches`() {
    val project = Project(dir)
    // Hits 1, 0 and -1 give 50% lines, so the -1 line is left out of the count (1 of 2). Branches
    // are 1 of 4, which is 25%.
    val withBranches = addFile("a.c", listOf(1, 0, -1), covered = 1, total = 4)
    val withoutBranches = addFile("b.c", listOf(1), covered = 0, total = 0)

    assertEquals(listOf(null, "50% lines covered", "25% branches covered", null), cells(project, VirtualFile(Path.of(withBranches))))
    // With total 0, the branch cell is null rather than "0% branches covered".
    assertEquals(listOf(null, "100% lines covered", null, null), cells(project, VirtualFile(Path.of(withoutBranches))))
  }

  @Test
  fun `merging project data keeps an existing branch entry and takes over a missing one`() {
    val existing = data.getOrCreateBranchCoverageData("a.c")
    val incoming = CidrProjectData()
    incoming.getOrCreateBranchCoverageData("a.c").totalBranches = 7
    val taken = incoming.getOrCreateBranchCoverageData("b.c")

    // merge keeps the a.c entry already in `data` (incoming's totalBranches of 7 is not applied)
    // and takes over incoming's b.c entry as the same object.
    data.merge(incoming)

    assertSame(existing, data.getBranchCoverageData("a.c"))
    assertEquals(0, existing.totalBranches)
    assertSame(taken, data.getBranchCoverageData("b.c"))
  }
}
