// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.rt.coverage.data;

import java.util.Map;
import java.util.TreeMap;

/** Coverage of a whole run, one {@link ClassData} per name (here: per source file). */
public class ProjectData implements CoverageData {
  private final Map<String, ClassData> myClasses = new TreeMap<>();

  public ClassData getOrCreateClassData(String name) {
    return myClasses.computeIfAbsent(name, ClassData::new);
  }

  public ClassData getClassData(String name) {
    return myClasses.get(name);
  }

  @Override
  public void merge(CoverageData data) {
    if (!(data instanceof ProjectData other)) return;
    for (ClassData classData : other.myClasses.values()) getOrCreateClassData(classData.getName()).merge(classData);
  }
}
