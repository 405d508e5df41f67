// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.rt.coverage.data;

/** A two-way branch: how often it went each way. */
public class JumpData {
  private int myTrueHits;
  private int myFalseHits;

  public int getTrueHits() {
    return myTrueHits;
  }

  public void setTrueHits(int hits) {
    myTrueHits = hits;
  }

  public int getFalseHits() {
    return myFalseHits;
  }

  public void setFalseHits(int hits) {
    myFalseHits = hits;
  }
}
