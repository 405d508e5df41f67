/*
 * Loads hand-written gcov text through GCovCoverageModel.loadFrom and checks the resolved source
 * path, the per-line hits, and the blocks with their branches. It also checks how extractFileName
 * strips a prefix and suffix from a .gcov or .gcda file name.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.jetbrains.cidr.execution.coverage.gcov.GCovCoverageModel.GCovLineModel
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GCovCoverageModelTest {
    @TempDir
    lateinit var dir: Path

    private fun load(text: String): GCovCoverageModel {
        val file = Files.writeString(dir.resolve("a.gcov"), text.trimIndent())
        // Relative Source paths resolve against dir, as the first test's main.c shows.
        return GCovCoverageModel.loadFrom(file, dir.toFile(), null, CidrToolEnvironment())
    }

    @Test
    fun relativeSourceAndLineHits() {
        val model = load("""
            -:    0:Source:src/../main.c
            -:    1:#include <x.h>
            #####:    2:a();
            =====:    3:b();
            7:    4:c();
            2*:    5:d();
            4:    3:b();
            ------------------
            _Z3fooIiEvv:
            1:    5:d();
            ------------------
            12:    6:case 1:
        """)
        assertEquals(dir.resolve("main.c").toString(), model.filePath, "relative Source resolved, canonical")
        val expected = listOf(-1, 0, 0, 7, 2, 12).mapIndexed { i, hits -> GCovLineModel(i + 1, hits) }
        assertEquals(expected, model.lines, "markers, counts, '*' suffix; a repeated or lower line is dropped; a counted 'case 1:' is kept")
    }

    @Test
    fun absoluteSourceBlocksAndBranches() {
        val model = load("""
            -:    0:Source:/abs/x/../y.c
            7:    1:if (a)
            branch  0 taken 3 (fallthrough)
            branch  1 never executed
            6:    4:if (b && c)
            5:    4-block  0
            branch  0 taken 2
            1:    4-block  1
            branch  1 taken 1
        """)
        // "/abs/x/../y.c" becomes "/abs/y.c".
        assertEquals("/abs/y.c", model.filePath, "absolute Source kept, canonical")
        val blocks = model.lines.map { line ->
            line.blocks.joinToString(" ") { b -> "${b.blockIndex}/${b.hits}:" + b.branches.joinToString(",") { "${it.branchNumber}=${it.taken}" } }
        }
        assertEquals(listOf("0/7:0=3,1=0", "0/5:0=2 1/1:1=1"), blocks)
    }

    @Test
    fun extractFileName() {
        // Text up to "##" is dropped, and so is the trailing .gcov or ".gcda##…" part. A name
        // without "##" is kept as it is.
        assertEquals("main.cpp", GCovCoverageModel.extractFileName(Path.of("/d/a##main.cpp.gcov")))
        assertEquals("util.c", GCovCoverageModel.extractFileName(Path.of("/d/b##util.c.gcda##z")))
        assertEquals("plain.txt", GCovCoverageModel.extractFileName(Path.of("/d/plain.txt")))
    }
}
