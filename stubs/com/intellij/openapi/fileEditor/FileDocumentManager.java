// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileDocumentManager {
  public static FileDocumentManager getInstance() {
    return ApplicationManager.getApplication().getService(FileDocumentManager.class);
  }

  /** The file's text as a document; null for a folder or a file that cannot be read. */
  public Document getDocument(VirtualFile file) {
    try {
      // Rebuilt each call; the platform reuses one.
      return file.isDirectory() ? null : new Document(Files.readString(Path.of(file.getPath())));
    }
    catch (IOException e) {
      return null;
    }
  }
}
