// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.Charset;

/** The stand-in lets no file be given an encoding of its own, so there is none to report. */
public class EncodingRegistry {
  public static EncodingRegistry getInstance() {
    return ApplicationManager.getApplication().getService(EncodingRegistry.class);
  }

  public Charset getEncoding(VirtualFile file, boolean useParentDefaults) {
    return null;
  }
}
