// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import java.util.HashMap;
import java.util.Map;

/** Line coverage per covered file, summed per folder, shown as "N% lines covered". */
public abstract class SimpleCoverageAnnotator extends BaseCoverageAnnotator {
  private final Map<String, FileCoverageInfo> myFileCoverageInfos = new HashMap<>();
  private final Map<String, FileCoverageInfo> myDirCoverageInfos = new HashMap<>();

  public SimpleCoverageAnnotator(Project project) {
    super(project);
  }

  public interface CoverageAnnotatorRunner {
  }

  protected abstract boolean shouldCollectCoverageInsideLibraryDirs();

  @Override
  public void onSuiteChosen(CoverageSuitesBundle newSuite) {
    myFileCoverageInfos.clear();
    myDirCoverageInfos.clear();
  }

  /** Lines with hits of 0 or more count, those with hits above 0 are covered. */
  protected FileCoverageInfo fileInfoForCoveredFile(ClassData classData) {
    FileCoverageInfo info = new FileCoverageInfo();
    for (Object line : classData.getLines()) {
      if (line instanceof LineData lineData && lineData.getHits() >= 0) {
        info.totalLineCount++;
        if (lineData.getHits() > 0) info.coveredLineCount++;
      }
    }
    return info;
  }

  public void annotate(VirtualFile contentRoot, CoverageSuitesBundle suite, CoverageDataManager dataManager, ProjectData data,
                       Project project, CoverageAnnotatorRunner annotator) {
    // This stub walks only the content root and ignores the data manager, project and runner
    // arguments; it never calls shouldCollectCoverageInsideLibraryDirs, which the platform's
    // annotator consults when deciding whether to walk library folders.
    annotateDirectory(contentRoot, suite, data);
  }

  private FileCoverageInfo annotateDirectory(VirtualFile directory, CoverageSuitesBundle suite, ProjectData data) {
    FileCoverageInfo sum = new FileCoverageInfo();
    for (VirtualFile child : directory.getChildren()) {
      FileCoverageInfo info = child.isDirectory() ? annotateDirectory(child, suite, data) : annotateFile(child, suite, data);
      if (info != null) {
        sum.totalLineCount += info.totalLineCount;
        sum.coveredLineCount += info.coveredLineCount;
      }
    }
    myDirCoverageInfos.put(normalizeFilePath(directory.getPath()), sum);
    return sum;
  }

  private FileCoverageInfo annotateFile(VirtualFile file, CoverageSuitesBundle suite, ProjectData data) {
    PsiFile psiFile = PsiManager.getInstance(getProject()).findFile(file);
    for (String name : suite.getCoverageEngine().getQualifiedNames(psiFile)) {
      ClassData classData = data.getClassData(name);
      if (classData == null) continue;
      FileCoverageInfo info = fileInfoForCoveredFile(classData);
      if (info != null) myFileCoverageInfos.put(normalizeFilePath(file.getPath()), info);
      return info;
    }
    return null;
  }

  @Override
  public String getDirCoverageInformationString(PsiDirectory directory, CoverageSuitesBundle currentSuite, CoverageDataManager manager) {
    return getLinesText(myDirCoverageInfos.get(normalizeFilePath(directory.getVirtualFile().getPath())));
  }

  @Override
  public String getFileCoverageInformationString(PsiFile file, CoverageSuitesBundle currentSuite, CoverageDataManager manager) {
    return getLinesText(myFileCoverageInfos.get(normalizeFilePath(file.getVirtualFile().getPath())));
  }

  private static String getLinesText(FileCoverageInfo info) {
    return info == null || info.totalLineCount == 0 ? null : calcPercent(info.coveredLineCount, info.totalLineCount) + "% lines covered";
  }

  protected static String normalizeFilePath(String path) {
    // This stub only turns backslashes into slashes; the platform's version also lower-cases the
    // path on Windows, so keys there ignore letter case.
    return path.replace('\\', '/');
  }
}
