// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.coverage.view.CoverageViewExtension;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.util.Set;

/** A kind of coverage, as the IDE hands it to the plug-in; the first that applies to a run wins. */
public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = new ExtensionPointName<>("com.intellij.coverageEngine");

  public abstract boolean isApplicableTo(RunConfigurationBase<?> configuration);

  public abstract boolean isCoverageComposedByExternalTool();

  public abstract boolean coverageProjectViewStatisticsApplicableTo(VirtualFile fileOrDir);

  public abstract CoverageAnnotator getCoverageAnnotator(Project project);

  public abstract Set<String> getQualifiedNames(PsiFile sourceFile);

  public abstract String getQualifiedName(File outputFile, PsiFile sourceFile);

  public abstract CoverageEnabledConfiguration createCoverageEnabledConfiguration(RunConfigurationBase<?> configuration);

  public abstract CoverageViewExtension createCoverageViewExtension(Project project, CoverageSuitesBundle suiteBundle);

  public abstract CoverageSuite createCoverageSuite(CoverageRunner coverageRunner, String name, CoverageFileProvider coverageFileProvider,
                                                    String[] filters, long lastCoverageTimeStamp, String suiteToMerge,
                                                    boolean coverageByTestEnabled, boolean branchCoverage, boolean trackTestFolders,
                                                    Project project);

  public abstract CoverageSuite createCoverageSuite(CoverageRunner coverageRunner, String name, CoverageFileProvider coverageFileProvider,
                                                    CoverageEnabledConfiguration config);

  public abstract CoverageSuite createEmptyCoverageSuite(CoverageRunner coverageRunner);

  public abstract boolean acceptedByFilters(PsiFile psiFile, CoverageSuitesBundle suite);
}
