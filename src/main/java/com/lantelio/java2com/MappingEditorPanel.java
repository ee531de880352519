/*
 * Edits a Hashtable of name mappings for whichever ComTreeNode is current. The same map is shared
 * with MappingTableModel, and with the caller that passed it in. A title panel shows the class
 * name above one of two toolbars, and a scrolling JTable backed by MappingTableModel lists the
 * node's fields. For a global-mapping node, the toolbar adds and removes generated entries. For a
 * class node, a check box and a text field control the class's own COM name: no entry means the
 * node's default name is used, and an empty string means the check box was cleared and the editor
 * is disabled. Selecting a row writes a hint into the status label supplied by the caller.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MappingEditorPanel
	extends JPanel
	implements ActionListener, FocusListener, ListSelectionListener
{
	
	final static Color textColor = Color.black;
	final static Color gridColor = new Color(186, 216, 246);
	final static Color headerColor = new Color(194, 228, 248);
	final static Color toolbarColor = new Color(0xEAF4FA);
	final static Color labelBackground = new Color(0x1FA3FF);
	final static Color borderColor = new Color(0x45B9FB);
	
	ComTreeNode currentNode = null;
	/**
	 * This is the same instance the table model edits, so edits from the toolbar and from the
	 * table land in one map.
	 */
	Hashtable mappings = null;
	JLabel statusLabel = null;
	JTable table = null;
	MappingTableModel tableModel = null;
	HeaderCellRenderer headerRenderer = null;
	JScrollPane scrollingList;
	JLabel classNameLabel = null;
	JPanel titlePanel = null;
	JToolBar globalToolBar = null;
	JButton addButton = null;
	JButton removeButton = null;
	JToolBar classToolBar = null;
	JCheckBox defaultCheckBox = null;
	JTextField comNameField = null;
	JLabel hintLabel = null;
	
	/**
	 * Counts add-button presses so that each new global entry gets a distinct numeric suffix.
	 */
	int globalCounter = 0;
	ImageIcon statusIcon = null;
	
	MappingEditorPanel(Hashtable mappings, JLabel statusLabel) {
		this.statusIcon = new ImageIcon(getClass().getResource(decodeString("")));
		this.mappings = mappings;
		this.statusLabel = statusLabel;
		setLayout(new BorderLayout());
		
		globalToolBar = new JToolBar();
		globalToolBar.setFloatable(false);
		addButton = new JButton(
			decodeString(""),
			new ImageIcon(getClass().getResource(decodeString(""))));
		removeButton = new JButton(
			decodeString(""),
			new ImageIcon(getClass().getResource(decodeString(""))));
		globalToolBar.add(addButton);
		globalToolBar.add(removeButton);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		styleButton(addButton, null, toolbarColor, 1, null, 1);
		styleButton(removeButton, null, toolbarColor, 1, null, 1);
		styleComponent(globalToolBar, null, toolbarColor, 2, null);

		classToolBar = new JToolBar();
		classToolBar.setFloatable(false);
		comNameField = new JTextField();
		defaultCheckBox = new JCheckBox(decodeString(""));
		hintLabel = new JLabel(decodeString(""));
		styleComponent(classToolBar, null, toolbarColor, 2, null);
		styleComponent(defaultCheckBox, null, toolbarColor, 2, null);
		styleComponent(hintLabel, null, null, -1, null);
		styleComponent(comNameField, null, null, 1, headerColor);
		classToolBar.add(defaultCheckBox);
		classToolBar.addSeparator();
		classToolBar.add(hintLabel);
		classToolBar.add(comNameField);
		comNameField.addActionListener(this);
		comNameField.addFocusListener(this);
		defaultCheckBox.addActionListener(this);

		// Both toolbars are added to the title panel only in setCurrentClassNode, so their
		// listeners cannot fire before a node is set.
		tableModel = new MappingTableModel(mappings);
		table = new JTable(tableModel);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(false);
		table.setGridColor(gridColor);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		styleComponent(table, null, Color.white, -1, null);
		table.getSelectionModel().addListSelectionListener(this);

		styleComponent(table.getTableHeader(), null, headerColor, -1, null);
		headerRenderer = new HeaderCellRenderer(headerColor);
		table.getTableHeader().setDefaultRenderer(headerRenderer);

		// A minimum width of 1 lets the narrow check box column shrink almost to nothing when the
		// user resizes it.
		table.getColumnModel().getColumn(MappingTableModel.ENABLED_COLUMN).setMinWidth(1);
		table.getColumnModel().getColumn(MappingTableModel.ENABLED_COLUMN).setPreferredWidth(35);
		styleComponent(this, null, Color.white, -1, null);

		scrollingList = new JScrollPane(table);
		scrollingList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		styleComponent(scrollingList, null, headerColor, 0, null);
		scrollingList.getViewport().setBackground(Color.white);
		add(scrollingList, decodeString(""));

		classNameLabel = new JLabel();
		styleComponent(classNameLabel, labelBackground, Color.white, -1, null);
		classNameLabel.setFont(new Font(decodeString(""), Font.PLAIN, 20));
		classNameLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		classNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titlePanel = new JPanel(new BorderLayout());
		styleComponent(titlePanel, null, Color.white, 1, borderColor);
		titlePanel.add(classNameLabel, decodeString(""));
		add(titlePanel, decodeString(""));
	}
	
	/**
	 * A borderSize of -1 removes the border, a null borderColor gives an empty border of
	 * borderSize pixels, and otherwise a line border is drawn. When flowFlag is nonzero the early
	 * returns are skipped and the later cases also run.
	 */
	private void styleComponent(JComponent component, Color foreColor, Color backColor, int borderSize, Color borderColor) {
			int flag = GenNetClassLoader.flowFlag;
			if (foreColor != null) component.setForeground(foreColor);
			if (backColor != null) component.setBackground(backColor);
			// Every styled component gets the same 10-point plain font, so any font that must
			// differ has to be set after styling, as classNameLabel's font is.
			component.setFont(new Font(decodeString(""), Font.PLAIN, 10));
			if (borderSize == -1) {
				component.setBorder(null);
				if (flag == 0) return;
			}
			if (borderColor == null) {
				component.setBorder(BorderFactory.createEmptyBorder(borderSize, borderSize, borderSize, borderSize));
				if (flag == 0) return;
			}
			component.setBorder(BorderFactory.createLineBorder(borderColor, borderSize));
	}

	private void styleButton(AbstractButton button, Color foreColor, Color backColor, int borderSize, Color borderColor, int marginSize) {
			styleComponent(button, foreColor, backColor, borderSize, borderColor);
			button.setMargin(new Insets(marginSize, marginSize, marginSize, marginSize));
			// Borderless buttons also stop painting their border, so none reappears on rollover.
			if (borderSize == -1) button.setBorderPainted(false);
	}
	
	public void setCurrentClassNode(ComTreeNode node) {
		// Stopping an open edit first commits it through the model while the model still points at
		// the previous node.
		if (table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}
		// Clearing the selection fires valueChanged with no row, which empties the status label.
		table.getSelectionModel().clearSelection();
		currentNode = node;
		tableModel.setCurrentClassNode(node);
		classNameLabel.setText(node.getFullClassname());
		// Only one toolbar stays in the title panel: the one matching the node's kind is added and
		// the other is removed.
		titlePanel.add(currentNode.isGlobalMapping() ? globalToolBar : classToolBar, decodeString(""));
		titlePanel.remove(currentNode.isGlobalMapping() ? classToolBar : globalToolBar);
		globalToolBar.setVisible(currentNode.isGlobalMapping());
		classToolBar.setVisible( ! currentNode.isGlobalMapping() );
		if (currentNode.isClass()) {
			// A stored non-empty string is a custom name and keeps the check box ticked. A stored
			// empty string clears the box and disables the editor. With no entry, the node's
			// default COM name is shown.
			String mapping = (String) mappings.get(node.getFullClassname());
			if (mapping != null) {
				comNameField.setText(mapping);
				defaultCheckBox.setSelected(! mapping.equals(""));
				if (GenNetClassLoader.flowFlag != 0) {
					defaultCheckBox.setSelected(true);
					comNameField.setText(currentNode.getCOMName());
				}
			} else {
				defaultCheckBox.setSelected(true);
				comNameField.setText(currentNode.getCOMName());
			}
			setEnabled(   ! "".equals(mapping));
		}
		repaint();
	}
	
	/**
	 * The event sources are checked in turn. With flowFlag zero the first matching branch returns;
	 * otherwise control continues into the later checks.
	 */
	public void actionPerformed(ActionEvent e) {
		int flag = GenNetClassLoader.flowFlag;
		if (e.getSource() == defaultCheckBox) {
			// Ticking the box removes the class's entry so its default COM name applies again.
			// Clearing it stores an empty string, which setCurrentClassNode later reads as
			// disabled.
			setEnabled(defaultCheckBox.isSelected());
			if (defaultCheckBox.isSelected()) {
				mappings.remove(currentNode.getFullClassname());
				comNameField.setText(currentNode.getCOMName());
				if (flag == 0) return;
			}
			mappings.put(currentNode.getFullClassname(), "");
			if (flag == 0) return;
		}
		if (e.getSource() == addButton) {
			// On the third press, for example, the counter becomes 3 and is appended to both
			// prefixes, forming the new key and its value.
			globalCounter ++;
			tableModel.addGlobalMapping(
				decodeString("")+globalCounter,
				decodeString("")+globalCounter);
			// The rectangle starts at the lower-right corner of the visible area and spans the
			// full table height, so the view scrolls downward.
			table.scrollRectToVisible(new Rectangle((int) table.getVisibleRect().getWidth(), (int) table.getVisibleRect().getHeight(), 0, table.getHeight()));
			if (flag == 0) return;
		}
		if (e.getSource() ==  removeButton) {
			// Without a selected row there is nothing to remove.
			if (table.getSelectedRow() == -1) return;
			// The key removed is the text in the field-name column of the selected row.
			tableModel.removeGlobalMapping((String)tableModel.getValueAt(table.getSelectedRow(), MappingTableModel.FIELD_NAME_COLUMN));
			if (flag == 0) return;
		}
		if (e.getSource() == comNameField) {
			applyComName(comNameField.getText());
		}
	}
	
	/**
	 * Only the table, the header colour, the name field and the hint change here; the panel itself
	 * and the check box keep their state, so the box stays usable to re-enable editing. With a
	 * nonzero flowFlag the disabling steps also run after enabling.
	 */
	public void setEnabled(boolean b) {

		if (b) {
			table.setEnabled(true);
			table.setForeground(textColor);
			table.setGridColor(gridColor);
			headerRenderer.setBackground(headerColor);
			table.getTableHeader().repaint();
			comNameField.setEnabled(true);
			hintLabel.setForeground(Color.black);
			if (GenNetClassLoader.flowFlag == 0) {				
				return;
			}
		}
		comNameField.setEnabled(false);
		table.setEnabled(false);
		table.setForeground(Color.lightGray);
		table.setGridColor(Color.lightGray);
		headerRenderer.setBackground(Color.lightGray);
		hintLabel.setForeground(Color.lightGray);
		table.getTableHeader().repaint();
		
	}

	/**
	 * The old entry is always dropped first, and a name equal to the node's default is not stored.
	 * For example, typing the default name back clears the custom entry.
	 */
	private void applyComName(String comName) {
		String className = currentNode.getFullClassname();
		mappings.remove(className);
		if ( ! comName.equals(currentNode.getCOMName())) {
			mappings.put(className, comName);
		}
	}

	/**
	 * Leaving the field commits its text in the same way pressing Enter does.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == comNameField) {
			applyComName(comNameField.getText());
		}
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * A hint is shown only on a class node, for a selected row whose field name, cut at its first
	 * '(', has a global mapping. For example, a row named foo(int) is looked up and named as foo.
	 * Any other selection, or none, clears the label.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (table.getSelectedRow() != -1 
			&& tableModel.getGlobalMapping(table.getSelectedRow()) != null
			&& ! tableModel.getCurrentNode().isGlobalMapping()) {
			String fieldName = tableModel.getCurrentNode().getFieldName(table.getSelectedRow());
			if (fieldName.indexOf('(') != -1) {
				fieldName = fieldName.substring(0, fieldName.indexOf('('));
			}
			statusLabel.setText(decodeString("")+fieldName+decodeString(""));
			statusLabel.setIcon(statusIcon);
			if (GenNetClassLoader.flowFlag == 0) {
				return;
			}
		}
		statusLabel.setText("");
		statusLabel.setIcon(null);
	}
	
	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s) {
	final String keys = "y:qj\u001D";
		  char[] ac = s.toCharArray();
		  int l = ac.length;
		  for (int i = 0; i < l; ++i) {
			  int keyIndex = i % keys.length();
			  // Each character is XORed with the key character at its index modulo 5, so decoding
			  // twice returns the input.
			  ac[i] ^= keys.charAt(keyIndex);
		  }
		  String result = new String(ac);
		  return result;
	}
	
}
