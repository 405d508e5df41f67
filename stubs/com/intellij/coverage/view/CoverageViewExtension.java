// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage.view;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.util.ui.ColumnInfo;

import java.util.List;

/** What the Coverage view shows: its columns, its root node and each node's children. */
public abstract class CoverageViewExtension {
  public abstract ColumnInfo<NodeDescriptor<?>, String>[] createColumnInfos();

  public abstract AbstractTreeNode<?> createRootNode();

  public abstract List<AbstractTreeNode<?>> getChildrenNodes(AbstractTreeNode<?> node);

  public abstract String getPercentage(int columnIdx, AbstractTreeNode<?> node);
}
