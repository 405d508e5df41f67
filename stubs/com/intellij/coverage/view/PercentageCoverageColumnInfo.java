// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.util.ui.ColumnInfo;

/** A percentage column: its cells are the view extension's getPercentage for this column's index. */
public class PercentageCoverageColumnInfo extends ColumnInfo<NodeDescriptor<?>, String> {
  private final int myColumnIdx;
  private final CoverageSuitesBundle mySuitesBundle;

  public PercentageCoverageColumnInfo(int columnIdx, String name, CoverageSuitesBundle suitesBundle) {
    super(name);
    myColumnIdx = columnIdx;
    mySuitesBundle = suitesBundle;
  }

  @Override
  public String valueOf(NodeDescriptor<?> node) {
    AbstractTreeNode<?> treeNode = (AbstractTreeNode<?>)node;
    return mySuitesBundle.getCoverageEngine().createCoverageViewExtension(treeNode.getProject(), mySuitesBundle)
      .getPercentage(myColumnIdx, treeNode);
  }
}
