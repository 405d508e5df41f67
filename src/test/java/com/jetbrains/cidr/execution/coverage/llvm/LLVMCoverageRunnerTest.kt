/*
 * Feeds one export with hand-made segments to LLVMCoverageRunner.loadCoverageData. It checks how
 * segments spread counts over source lines, how a count above Int range is clamped, how a line
 * with two segments gets switch data, and the branch count of a file without branches.
 */
package com.jetbrains.cidr.execution.coverage.llvm

import com.intellij.rt.coverage.data.LineData
import com.jetbrains.cidr.execution.coverage.CidrProjectData
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LLVMCoverageRunnerTest {
  @Test
  fun segmentsBecomeLineHits(@TempDir dir: Path) {
    val src = Files.writeString(dir.resolve("a.c"), "a\na\nxx {\nx;\nx } y\nz;\nw {\np; q;\nr;\n  ;}\n").toString()
    // 3..5 counted; 5 has no count, so 6 is not; 7..8 over Int; 8..10 counted, 10 holds only "  ;" before col 4.
    val segments = "[3,1,4,true,true],[5,3,9,false,false],[7,1,5000000000,true,true],[8,4,2,true,true],[10,4,0,false,false]"
    val json = Files.writeString(dir.resolve("e.json"), """{"type":"llvm.coverage.json.export","version":"2.0.1","data":[{"files":[
      {"filename":"$src","segments":[$segments],"summary":{"branches":{"count":0,"covered":0,"notcovered":0,"percent":0}}}]}]}""")

    val data = LLVMCoverageRunner().loadCoverageData(json.toFile(), null) as CidrProjectData
    val lines = data.getClassData(src).lines.map { it as LineData? }
    val max = Int.MAX_VALUE
    assertEquals(listOf(null, null, null, 4, 4, 4, null, max, max, 2, null), lines.map { it?.hits })

    val switch = lines[8]!!.getSwitchData(0)
    assertArrayEquals(intArrayOf(3, 4), switch.keys, "second segment on line 8: earlier hits go to switch 0")
    // The two switch entries carry the carried-over clamped count and the new segment's count of
    // 2.
    assertArrayEquals(intArrayOf(max, 2), switch.hits)
    assertEquals(max, switch.defaultHits)

    val branches = data.getBranchCoverageData(src)!!
    // The summary reports 0 branches, but the file has a hit line, so it counts as 1 of 1, as gcov
    // files do.
    assertEquals(1 to 1, branches.totalBranches to branches.coveredBranches, "no branches but a hit line: 1 of 1")
  }
}
