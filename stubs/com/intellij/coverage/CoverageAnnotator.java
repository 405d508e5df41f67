// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

public interface CoverageAnnotator {
  void onSuiteChosen(CoverageSuitesBundle newSuite);

  String getDirCoverageInformationString(PsiDirectory directory, CoverageSuitesBundle currentSuite, CoverageDataManager manager);

  String getFileCoverageInformationString(PsiFile file, CoverageSuitesBundle currentSuite, CoverageDataManager manager);
}
