// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.intellij.util.ui.ColumnInfo;
import com.jetbrains.cidr.execution.coverage.CidrCoverageAnnotator;

import java.util.ArrayList;
import java.util.List;

/**
 * The Coverage tool window, printed: the view as a table, the content root's summary and the
 * editor's line marks of every covered file.
 */
public class CoverageViewManager {
  private final Project myProject;

  public CoverageViewManager(Project project) {
    myProject = project;
    ToolWindowManager.getInstance(project).registerToolWindow("Coverage");
  }

  public static CoverageViewManager getInstance(Project project) {
    return project.getService(CoverageViewManager.class);
  }

  /**
   * The platform fills a tree table in the Coverage tool window; this stub instead prints the view
   * to standard output. It prints a padded text table with one indented row per node, then the
   * content root's summary when the engine's annotator is a CidrCoverageAnnotator, then every
   * covered file's line hits.
   */
  public void showView(CoverageSuitesBundle bundle, ProjectData data) {
    CoverageEngine engine = bundle.getCoverageEngine();
    CoverageViewExtension extension = engine.createCoverageViewExtension(myProject, bundle);
    ColumnInfo<NodeDescriptor<?>, String>[] columns = extension.createColumnInfos();
    List<String[]> rows = new ArrayList<>();
    String[] header = new String[columns.length];
    for (int i = 0; i < columns.length; i++) header[i] = columns[i].getName();
    rows.add(header);
    addRows(extension, columns, extension.createRootNode(), "", rows);
    int[] widths = new int[columns.length];
    for (String[] row : rows) for (int i = 0; i < row.length; i++) widths[i] = Math.max(widths[i], row[i].length());
    System.out.println("Coverage: " + bundle.getSuites()[0].getPresentableName());
    for (String[] row : rows) {
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < row.length; i++) line.append(i == 0 ? "" : " | ").append(String.format("%-" + widths[i] + "s", row[i]));
      System.out.println(line.toString().stripTrailing());
    }
    VirtualFile root = myProject.getContentRoot();
    if (engine.getCoverageAnnotator(myProject) instanceof CidrCoverageAnnotator annotator) {
      System.out.println("Summary: " + annotator.getSummaryCoverageInformationString(
        PsiManager.getInstance(myProject).findDirectory(root), bundle, CoverageDataManager.getInstance(myProject)));
    }
    printLineMarks(engine, data, root, root);
  }

  private static void addRows(CoverageViewExtension extension, ColumnInfo<NodeDescriptor<?>, String>[] columns,
                              AbstractTreeNode<?> node, String indent, List<String[]> rows) {
    String[] row = new String[columns.length];
    for (int i = 0; i < columns.length; i++) {
      String value = columns[i].valueOf(node);
      row[i] = (i == 0 ? indent : "") + (value == null ? "" : value);
    }
    rows.add(row);
    for (AbstractTreeNode<?> child : extension.getChildrenNodes(node)) addRows(extension, columns, child, indent + "  ", rows);
  }

  /** Per covered file, found as an editor finds it (its PSI file, then the engine's names for it), each line's hits. */
  private void printLineMarks(CoverageEngine engine, ProjectData data, VirtualFile root, VirtualFile directory) {
    // The platform shows these hits as editor gutter marks; this stub prints them instead.
    for (VirtualFile file : directory.getChildren()) {
      if (file.isDirectory()) {
        printLineMarks(engine, data, root, file);
        continue;
      }
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      for (String name : engine.getQualifiedNames(psiFile)) {
        ClassData classData = data.getClassData(name);
        if (classData == null || classData.getLines() == null) continue;
        System.out.println("Line marks: " + file.getPath().substring(root.getPath().length() + 1));
        for (Object line : classData.getLines()) {
          if (line instanceof LineData lineData) System.out.println("  line " + lineData.getLineNumber() + ": " + lineData.getHits() + " hits");
        }
      }
    }
  }
}
