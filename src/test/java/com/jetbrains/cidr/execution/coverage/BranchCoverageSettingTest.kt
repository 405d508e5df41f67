/*
 * Turns branch coverage off by writing CidrCoverage.xml with branchCoverage false into a temporary
 * config folder. It points idea.config.path at that folder, then compiles and runs the gcov
 * sample. The check is that the printed view and summary carry only the line column.
 */
package com.jetbrains.cidr.execution.coverage

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class BranchCoverageSettingTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `CidrCoverage xml turning branch coverage off hides the Branch column and branch counts`() {
    Files.createDirectories(dir.resolve("config/options"))
    Files.writeString(dir.resolve("config/options/CidrCoverage.xml"), """
      <application>
        <component name="CidrCoverageSettings">
          <option name="branchCoverage" value="false"/>
        </component>
      </application>""".trimIndent())
    // This is set before the example runs, so the settings file above is the one the run can find.
    System.setProperty("idea.config.path", dir.resolve("config").toString())
    val project = writeSample(dir.resolve("project"))
    run(project, "gcc", "--coverage", "-o", "main", "main.c", "lib/util.c")

    val output = runExample("gcov", project.toString(), project.resolve("main").toString())

    // The header row has just two cells, so no Branch column is printed.
    assertEquals(listOf("Element", "Line, %"), viewRow(output, "Element"))
    // With no program arguments, `return 3;` is the one counted line of main.c that does not run,
    // which gives 75%.
    assertEquals(listOf("main.c", "75% lines covered"), viewRow(output, "main.c"))
    val root = viewRow(output, "project")!!
    // The root row has a name and a line cell only, so the summary below must equal the line cell
    // alone.
    assertEquals(2, root.size)
    assertEquals("Summary: ${root[1]}", output.lines().first { it.startsWith("Summary:") })
  }
}
