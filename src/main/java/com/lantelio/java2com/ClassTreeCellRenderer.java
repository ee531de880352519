/*
 * Renders tree rows whose value is a checkable CheckableTreeNode as a check box followed by a
 * label with an icon, and passes every other value to a stock DefaultTreeCellRenderer. For each
 * checkable row, getTreeCellRendererComponent loads the node's selected and dirty state into the
 * one shared check box and label. Swing then sizes the panel through getPreferredSize and places
 * the two children in doLayout.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class ClassTreeCellRenderer
	extends JPanel
	implements TreeCellRenderer
{

	protected DirtyCheckBox check;
	protected JLabel label;
	protected ImageIcon classIcon = null;
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	public ClassTreeCellRenderer()	{
		super();
		// With no layout manager, doLayout alone decides where the check box and label sit.
		setLayout(null);
		add(check = new DirtyCheckBox());
		add(label = new JLabel());
		check.setBackground(UIManager.getColor(decodeString("")));
		classIcon = new ImageIcon(getClass().getResource(decodeString("")));
	}

	/**
	 * When flowFlag is zero, leaf rows get the class icon, expanded non-leaf rows get one UI icon
	 * and collapsed non-leaf rows get another. With any other flowFlag value the early returns are
	 * skipped, so the last icon set is the one shown.
	 */
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean selected,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus)
	{
		int flag = GenNetClassLoader.flowFlag;
		if (value instanceof CheckableTreeNode
			&& ((CheckableTreeNode)value).checkable) {
			CheckableTreeNode node = (CheckableTreeNode)value;
			setEnabled(tree.isEnabled());
			check.setSelected(node.isSelected());
			check.setDirty(node.isDirty());
			String stringValue =
				tree.convertValueToText(
					node,
					selected,
					expanded,
					leaf,
					row,
					hasFocus);
			label.setFont(tree.getFont());
			label.setText(stringValue);
			if (leaf) {
				label.setIcon(classIcon);
				if (flag == 0)
					return this;
			}
			if (expanded) {
				label.setIcon(
					UIManager.getIcon(
						decodeString("")));
				if (flag == 0)
					return this;
			}
			label.setIcon(
				UIManager.getIcon(
					decodeString("")));
			return this;

		}
		// Nodes that are not checkable, and values that are not CheckableTreeNode at all, look the
		// same as in a plain JTree.
		return defaultRenderer.getTreeCellRendererComponent(
			tree,
			value,
			selected,
			expanded,
			leaf,
			row,
			hasFocus);

	}

	public Dimension getPreferredSize() {
		Dimension d1 = check.getPreferredSize();
		Dimension d2 = label.getPreferredSize();
		// The width is the sum of both children's widths and the height is the taller of the two;
		// for example, an 18x18 check box and a 100x16 label give 118x18.
		return new Dimension((d1.width + d2.width), ((d1.height < d2.height) ? d2.height : d1.height));
	}

	public void doLayout() {
		Dimension d = check.getPreferredSize();
		Dimension d1 = label.getPreferredSize();
		int y_contents = 0;
		int y_check = 0;
		// The shorter child is centred vertically. For example, a check box 14 high beside a label
		// 20 high gets y_check = (20 - 14) / 2 = 3 while the label stays at 0.
		if (d.height < d1.height) {
			y_check = (d1.height - d.height) / 2;
			if (GenNetClassLoader.flowFlag != 0) {
				y_contents = (d.height - d1.height) / 2;
			}
		} else {
			y_contents = (d.height - d1.height) / 2;
		}
		check.setLocation(0, y_check);
		check.setBounds(0, y_check, d.width, d.height);
		label.setLocation(d.width, y_contents);
		label.setBounds(d.width, y_contents, d1.width, d1.height);
	}

	/**
	 * Look-and-feel colours become null, so the panel takes its parent's background, while colours
	 * set explicitly are kept.
	 */
	public void setBackground(Color color) {
		if (color instanceof ColorUIResource)
			color = null;
		super.setBackground(color);
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s) {
	  // Each character is XORed with a key chosen by its position modulo 5, so applying the method
	  // twice returns the input.
	  char[] ac = s.toCharArray();
	  int n0 = ac.length;
	  for (int c = 0; c < n0; c++) {
		  switch(c%5) {
			  case 0: ac[c] ^= 21; break;
			  case 1: ac[c] ^= 116; break;
			  case 2: ac[c] ^= 65; break;
			  case 3: ac[c] ^= 57; break;
			  default: ac[c] ^= 15;
		  }
	  }
	  return new String(ac);
	}
}
