/*
 * Extends project coverage data with a per-file branch coverage record keyed by file name, created
 * lazily on first request. Merging runs the base merge first, then adds branch records for names
 * this instance lacks.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.rt.coverage.data.CoverageData
import com.intellij.rt.coverage.data.ProjectData

// [com.intellij.rt.coverage.data.ProjectData] with per-file [CidrBranchCoverageFileData]
class CidrProjectData : ProjectData() {
  private val myFileBranchDataMap: HashMap<String, CidrBranchCoverageFileData> = HashMap()

  fun getBranchCoverageData(name: String) = myFileBranchDataMap[name]

  fun getOrCreateBranchCoverageData(name: String): CidrBranchCoverageFileData {
    var data: CidrBranchCoverageFileData? = myFileBranchDataMap[name]
    if (data == null) {
      // A new record starts at zero and is stored, so later calls with the same name return this
      // same instance.
      data = CidrBranchCoverageFileData(0, 0)
      myFileBranchDataMap[name] = data
    }
    return data
  }

  override fun merge(data: CoverageData?) {
    super.merge(data)
    // A null argument or one that is not `CidrProjectData` stops here, after the base merge.
    val projectData = data as CidrProjectData? ?: return
    for ((key, value) in projectData.myFileBranchDataMap) {
      // An existing record wins and is not summed. An unseen one is stored by reference, so both
      // maps share that object.
      if (!myFileBranchDataMap.containsKey(key)) {
        myFileBranchDataMap[key] = value
      }
    }
  }
}
