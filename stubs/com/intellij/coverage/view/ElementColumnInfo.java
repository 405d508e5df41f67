// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage.view;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.util.ui.ColumnInfo;

public class ElementColumnInfo extends ColumnInfo<NodeDescriptor<?>, String> {
  public ElementColumnInfo() {
    super("Element");
  }

  @Override
  public String valueOf(NodeDescriptor<?> node) {
    return ((AbstractTreeNode<?>)node).getName();
  }
}
