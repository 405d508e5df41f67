/*
 * Writes several .gcov files into root/coverage and loads them with
 * GCovCoverageRunner.loadCoverageData. Two of the files are for the same source /p/m.c, and their
 * hits, jumps and branch counts must add up in one CidrProjectData entry. A file in coverage/sub
 * must be ignored.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.intellij.rt.coverage.data.LineData
import com.jetbrains.cidr.execution.coverage.CidrProjectData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GCovCoverageRunnerTest {
    @Test
    fun mergesFilesOfOneSourceAndCountsBranches(@TempDir root: Path) {
        // The parent of coverage/sub is coverage itself, so cov is the searched folder and sub
        // only holds a file that must be skipped.
        val cov = Files.createDirectories(root.resolve("coverage/sub")).parent
        fun gcov(name: String, source: String, body: String) =
            Files.writeString(cov.resolve(name), "-:    0:Source:$source\n" + body.trimIndent())
        gcov("a.gcov", "/p/m.c", """
            -:    1:int x;
            6:    2:if (a)
            4:    2-block  0
            branch  0 taken 1
            branch  1 taken 7
        """)
        gcov("b.gcov", "/p/m.c", """
            -:    1:int x;
            5:    2:if (a)
            branch  0 taken 1
            branch  1 never executed
        """)
        gcov("c.gcov", "/p/n.c", "2:    1:x();")
        gcov("sub/d.gcov", "/p/o.c", "1:    1:y();")

        val data = GCovCoverageRunner().loadCoverageData(root.toFile(), null) as CidrProjectData
        val lines = data.getClassData("/p/m.c").lines
        assertNull(lines[1], "'-' line gets no LineData")
        val line = lines[2] as LineData
        assertEquals(11, line.hits, "hits of both files add")
        // jump: trueHits = taken, falseHits = block hits - taken, floored at 0; both files add
        assertEquals(listOf(2, 3 + 4), line.getJumpData(0).let { listOf(it.trueHits, it.falseHits) })
        // Branch 0: a.gcov gives taken 1 and block 4 − 1 = 3, while b.gcov, with no block line,
        // uses line hits 5 − 1 = 4. Branch 1: a.gcov gives 4 − 7, floored to 0, and b.gcov gives
        // taken 0 with 5 − 0 = 5.
        assertEquals(listOf(7, 0 + 5), line.getJumpData(1).let { listOf(it.trueHits, it.falseHits) })
        val m = data.getBranchCoverageData("/p/m.c")!!
        // Both files list two branches each, making 4. Taken counts 1, 7 and 1 are above zero, and
        // the "never executed" one is not, so 3 are covered.
        assertEquals(4 to 3, m.totalBranches to m.coveredBranches, "all branches counted, covered when taken > 0")
        val n = data.getBranchCoverageData("/p/n.c")!!
        assertEquals(1 to 1, n.totalBranches to n.coveredBranches, "hit lines without branches: 1 of 1")
        assertNull(data.getClassData("/p/o.c"), "coverage/ is not searched recursively")
    }
}
