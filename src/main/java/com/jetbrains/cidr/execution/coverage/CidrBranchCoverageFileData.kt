/*
 * Mutable pair of total and covered branch counts for one source file.
 */
package com.jetbrains.cidr.execution.coverage

data class CidrBranchCoverageFileData(
  var totalBranches: Int,
  var coveredBranches: Int,
)
