// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.ide.util.treeView;

public abstract class NodeDescriptor<E> {
}
