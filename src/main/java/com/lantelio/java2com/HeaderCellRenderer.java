package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class HeaderCellRenderer
	extends JPanel
	implements TableCellRenderer
{

	int column = 0;
	JLabel label = new JLabel();
	boolean showDivider = false;

	public HeaderCellRenderer(Color background) {
		super();
		add(label);
		label.setFont(new Font(decodeString(""), Font.BOLD, 12));
		setBackground(background);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		showDivider = column != MappingTableModel.ICON_COLUMN;
		this.column = column;
		label.setText((String) value);
		return this;
	}
	
	public void doLayout() {
		int x = 0;
		if (column == MappingTableModel.ENABLED_COLUMN) {
			// Centring subtracts half the label width from half the cell width; for example, a
			// 40-wide cell and a 12-wide label give x = 20 - 6 = 14.
			x = getWidth() / 2 - label.getPreferredSize().width / 2;
		}
		label.setLocation(x, 0);
		label.setBounds(x, 0, label.getPreferredSize().width, label.getPreferredSize().height);
	}

	public Dimension getPreferredSize() {
		return label.getPreferredSize();
	}
	
	/**
	 * paintComponent is not called here, so only the divider, the border and the label are drawn.
	 */
	public void paint(Graphics g) {
		if (showDivider) {
			g.setColor(Color.lightGray);
			g.drawLine(getWidth() - 5, 0, getWidth() - 5, getHeight());
		}
		paintBorder(g);
		paintChildren(g);
	}
	
	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s) {
	final String keys = "/\b'Pp";
		  char[] ac = s.toCharArray();
		  int l = ac.length;
		  for (int i = 0; i < l; ++i) {
			  // Key characters repeat every five positions, so the sixth character reuses the
			  // first key.
			  int keyIndex = i % keys.length();
			  ac[i] ^= keys.charAt(keyIndex);
		  }
		  String result = new String(ac);
		  return result;
	}
}
