// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.util;

import com.intellij.openapi.editor.Document;

public final class DocumentUtil {
  public static boolean isValidLine(int line, Document document) {
    return line >= 0 && line < document.getLineCount();
  }

  public static boolean isValidOffset(int offset, Document document) {
    return offset >= 0 && offset <= document.getTextLength();
  }
}
