// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.rt.coverage.data;

import java.util.Map;
import java.util.TreeMap;

/** Hits of one line, and of its branches (jumps) and switches by index. */
public class LineData {
  private final int myLine;
  private final String myMethodSignature;
  private int myHits;
  private final Map<Integer, JumpData> myJumps = new TreeMap<>();
  private final Map<Integer, SwitchData> mySwitches = new TreeMap<>();

  public LineData(int line, String methodSignature) {
    myLine = line;
    myMethodSignature = methodSignature;
  }

  public int getLineNumber() {
    return myLine;
  }

  public int getHits() {
    return myHits;
  }

  public void setHits(int hits) {
    myHits = hits;
  }

  public JumpData addJump(int index) {
    return myJumps.computeIfAbsent(index, i -> new JumpData());
  }

  public JumpData getJumpData(int index) {
    return myJumps.get(index);
  }

  public SwitchData addSwitch(int index, int[] keys) {
    SwitchData data = new SwitchData(keys);
    mySwitches.put(index, data);
    return data;
  }

  public SwitchData getSwitchData(int index) {
    return mySwitches.get(index);
  }

  /** The stand-in keeps jumps and switches in their final form already. */
  public void fillArrays() {
  }

  /** Adds the other line's hits, jump by jump; a switch this line lacks is taken over. */
  public void merge(LineData other) {
    myHits += other.myHits;
    other.myJumps.forEach((index, jump) -> {
      JumpData mine = addJump(index);
      mine.setTrueHits(mine.getTrueHits() + jump.getTrueHits());
      mine.setFalseHits(mine.getFalseHits() + jump.getFalseHits());
    });
    other.mySwitches.forEach(mySwitches::putIfAbsent);
  }
}
