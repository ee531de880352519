package com.lantelio.java2com;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that is shown with a check box when it is checkable.
 */
class CheckableTreeNode extends DefaultMutableTreeNode {
  boolean checkable;
  private boolean selected;
  /**
   * Dirty means the node's class or one of its members has a name mapping; see
   * ClassPropertyPanel.updateNode.
   */
  private boolean dirty;

  CheckableTreeNode(Object userObject, boolean checkable) {
    super(userObject);
    this.checkable = checkable;
  }

  boolean isSelected() {
    return selected;
  }

  void setSelected(boolean selected) {
    this.selected = selected;
  }

  boolean isDirty() {
    return dirty;
  }

  void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
