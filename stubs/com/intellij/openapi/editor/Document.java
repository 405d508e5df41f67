// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.editor;

import java.util.ArrayList;
import java.util.List;

/** A file's text with its line starts; lines are 0-based and end before their line break. */
public class Document {
  private final CharSequence myText;
  private final List<Integer> myLineStarts = new ArrayList<>();

  public Document(CharSequence text) {
    myText = text;
    myLineStarts.add(0);
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') myLineStarts.add(i + 1);
    }
  }

  public CharSequence getCharsSequence() {
    return myText;
  }

  public int getTextLength() {
    return myText.length();
  }

  public int getLineCount() {
    return myLineStarts.size();
  }

  public int getLineStartOffset(int line) {
    return myLineStarts.get(line);
  }

  public int getLineEndOffset(int line) {
    return line + 1 < myLineStarts.size() ? myLineStarts.get(line + 1) - 1 : myText.length();
  }
}
