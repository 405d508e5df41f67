// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.rt.coverage.data;

/** The lines of one class or file, indexed by line number; lines without data are null. */
public class ClassData {
  private final String myName;
  private Object[] myLines;

  public ClassData(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public Object[] getLines() {
    return myLines;
  }

  public void setLines(Object[] lines) {
    myLines = lines;
  }

  public void merge(ClassData other) {
    if (other.myLines == null) return;
    if (myLines == null || myLines.length < other.myLines.length) {
      Object[] lines = new Object[other.myLines.length];
      if (myLines != null) System.arraycopy(myLines, 0, lines, 0, myLines.length);
      myLines = lines;
    }
    for (int i = 0; i < other.myLines.length; i++) {
      LineData theirs = (LineData)other.myLines[i];
      if (theirs == null) continue;
      if (myLines[i] == null) myLines[i] = theirs;
      else ((LineData)myLines[i]).merge(theirs);
    }
  }
}
