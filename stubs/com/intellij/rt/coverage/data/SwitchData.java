// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.rt.coverage.data;

/** A many-way branch: hits per key, plus the hits of its default. */
public class SwitchData {
  private int[] myKeys;
  private int[] myHits;
  private int myDefaultHits;

  public SwitchData(int[] keys) {
    myKeys = keys;
    myHits = new int[keys.length];
  }

  public int[] getKeys() {
    return myKeys;
  }

  public int[] getHits() {
    return myHits;
  }

  public void setKeysAndHits(int[] keys, int[] hits) {
    myKeys = keys;
    myHits = hits;
  }

  public int getDefaultHits() {
    return myDefaultHits;
  }

  public void setDefaultHits(int hits) {
    myDefaultHits = hits;
  }
}
