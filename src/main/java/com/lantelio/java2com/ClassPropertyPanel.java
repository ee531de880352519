package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the global name mappings and the classes in a tree, and the mappings of the
 * selected node in a MappingEditorPanel. Works on a copy of the caller's mappings.
 */
class ClassPropertyPanel extends JPanel implements TreeSelectionListener {

  private Hashtable nameMappings;  // the copy that the user edits
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
  private JTree tree = new JTree(root);
  private MappingEditorPanel editor;
  private CheckableTreeNode currentNode;

  ClassPropertyPanel(Hashtable nameMappings, JLabel messageLabel) {
    // A shallow clone: puts and removes on this copy leave the caller's table unchanged. The
    // caller reads the edits back through getNameMappings.
    this.nameMappings = (Hashtable)nameMappings.clone();
    Vector names = new Vector();  // global mappings: member names without class or signature
    for (Enumeration e = this.nameMappings.keys(); e.hasMoreElements(); ) {
      String key = e.nextElement() + "";
      // Class and member keys contain a space, so only keys without one are global names.
      if (key.indexOf(' ') == -1) {
        names.addElement(key);
      }
    }
    // Not checkable. updateNode skips this node, because it is not a class.
    root.add(new CheckableTreeNode(new ComTreeNode(ComTreeNode.KIND_GLOBAL, Messages.NAMES, names), false));
    ((DefaultTreeModel)tree.getModel()).reload();
    editor = new MappingEditorPanel(this.nameMappings, messageLabel);
    tree.setRootVisible(false);
    tree.setCellRenderer(new ClassTreeCellRenderer());
    tree.addTreeSelectionListener(this);
    setLayout(new BorderLayout());
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), editor), BorderLayout.CENTER);
  }

  void addClass(WrapperGenerator classInfo) {
    CheckableTreeNode node = new CheckableTreeNode(new ComTreeNode(classInfo), true);
    // Selected and dirty state are set before insertion, so the first paint already shows them.
    updateNode(node);
    root.add(node);
    ((DefaultTreeModel)tree.getModel()).nodesWereInserted(root, new int[] {root.getChildCount() - 1});
  }

  Hashtable getNameMappings() {
    return nameMappings;
  }

  public void valueChanged(TreeSelectionEvent evt) {
    if (currentNode != null) {
      // Refreshes the node being left, since its mappings may have changed in the editor.
      updateNode(currentNode);
    }
    // Null when the selection is cleared; the editor then keeps its last class.
    currentNode = (CheckableTreeNode)tree.getLastSelectedPathComponent();
    if (currentNode != null) {
      editor.setCurrentClassNode((ComTreeNode)currentNode.getUserObject());
    }
    tree.repaint();
  }

  /**
   * A class is selected unless it is mapped to no name, and dirty when it or one of its members is mapped.
   */
  private void updateNode(CheckableTreeNode node) {
    ComTreeNode classNode = (ComTreeNode)node.getUserObject();
    if (!classNode.isClass()) {
      return;
    }
    // Only a mapping to "" deselects. A missing key gives null, which still counts as selected.
    node.setSelected(!"".equals(nameMappings.get(classNode.getFullClassname())));
    boolean dirty = nameMappings.containsKey(classNode.getFullClassname());
    // Stops at the first mapped member.
    for (int i = 0, max = classNode.getFieldCount(); i < max && !dirty; i++) {
      dirty = nameMappings.containsKey(classNode.getFieldSignature(i));
    }
    node.setDirty(dirty);
  }
}
