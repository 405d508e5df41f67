/*
 * Persists one application-wide coverage option, branchCoverage, in CidrCoverage.xml, with roaming
 * disabled. The platform saves the object itself through getState and copies loaded values back
 * into it through loadState.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.cidr.PluginUtils

@State(name = "CidrCoverageSettings", storages = [Storage(value = "CidrCoverage.xml", roamingType = RoamingType.DISABLED)])
class CidrCoverageSettings : PersistentStateComponent<CidrCoverageSettings> {
  /**
   * Defaults to whatever PluginUtils.hasCLion() returns; a stored value replaces that default once
   * loadState runs.
   */
  var branchCoverage: Boolean = PluginUtils.hasCLion()

  override fun getState(): CidrCoverageSettings = this

  override fun loadState(state: CidrCoverageSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    @JvmStatic
    fun getInstance(): CidrCoverageSettings = service()
  }
}
