/*
 * Parses small llvm-cov export JSON with LLVMCoverageModel.fromFile. It checks the file name, the
 * segments and the summary. It also checks that a wrong type, truncated JSON or a segment with too
 * few elements each raise InvalidModelException.
 */
package com.jetbrains.cidr.execution.coverage.llvm

import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageModel.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LLVMCoverageModelTest {
  @TempDir
  lateinit var dir: Path

  private fun load(json: String) = LLVMCoverageModel.fromFile(Files.writeString(dir.resolve("e.json"), json))

  /**
   * The default segments write the two flags once as 1 and 0 and once as true and false, so both
   * spellings are read.
   */
  private fun export(type: String = "llvm.coverage.json.export", segments: String = "[1,1,5,1,0],[2,3,0,true,false]") =
    """{"type":"$type","version":"2.0.1","data":[{"files":[{"filename":"/x/a.c","segments":[$segments],
      "summary":{"lines":{"count":3,"covered":2},"branches":{"count":2,"covered":1,"notcovered":1,"percent":50.0}}}]}]}"""

  @Test
  fun readsSegmentsWithBothFlagSpellingsAndSummary() {
    val file = load(export()).mappings.single().fileMappings.single()
    assertEquals("/x/a.c", file.name)
    // The elements map in order onto Segment's five fields, and 1 and 0 are read as true and
    // false.
    assertEquals(listOf(Segment(1, 1, 5, true, false), Segment(2, 3, 0, true, false)), file.segments)
    assertEquals(Summary(LineMapping(3, 2), BranchMapping(2, 1, 1, 50.0)), file.summary)
  }

  @Test
  fun errorsThrowInvalidModelException() {
    assertThrows(InvalidModelException::class.java) { load(export(type = "other")) }
    assertThrows(InvalidModelException::class.java) { load("""{"type":""") }
    // This segment has four elements instead of five.
    assertThrows(InvalidModelException::class.java) { load(export(segments = "[1,1,5,1]")) }
  }
}
