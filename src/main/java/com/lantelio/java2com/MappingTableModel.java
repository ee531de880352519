/*
 * Presents the fields of the current ComTreeNode as four table columns, reading and writing their
 * mappings in a Hashtable shared with the editor panel. Two kinds of key share that map. A field
 * signature holds that field's own COM name, or an empty string meaning the field is disabled. A
 * bare field name, the text before its first '(', holds a global mapping that takes precedence for
 * any field with that name. Global-mapping nodes edit those bare-name entries directly by adding,
 * removing and renaming them. getRowCount returns zero while no node is set, and the other row
 * methods assume setCurrentClassNode has been called.
 */
package com.lantelio.java2com;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

class MappingTableModel
	extends DefaultTableModel
{

	static final int ENABLED_COLUMN = 0;
	static final int FIELD_NAME_COLUMN = 1;
	static final int MAPPED_NAME_COLUMN = 2;
	static final int ICON_COLUMN = 3;
	/**
	 * The icon is loaded once, in the static initialiser, through a Class object that is looked up
	 * by name and cached in resourceClass.
	 */
	static final ImageIcon mappedIcon = new ImageIcon((MappingTableModel.resourceClass == null ? (MappingTableModel.resourceClass = classForName(decodeString(""))) : MappingTableModel.resourceClass).getResource(decodeString("")));
	private ComTreeNode currentNode;
	private Hashtable mappings = null;

	public ComTreeNode getCurrentNode() {
		return currentNode;
	}

	public MappingTableModel(Hashtable mappings) {
		super();
		this.mappings = mappings;
	}

	public void addGlobalMapping(String qualifier, String comName) {
		mappings.put(qualifier, comName);
		// The map entry and the node's field list change together, so the new row shows its
		// mapping as soon as the table refreshes.
		currentNode.addField(qualifier);
		fireTableDataChanged();
	}

	public void removeGlobalMapping(String qualifier) {
		mappings.remove(qualifier);
		currentNode.removeField(qualifier);
		fireTableDataChanged();
	}

	public void setCurrentClassNode(ComTreeNode node) {
		currentNode = node;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return (currentNode == null) ? 0 : currentNode.getFieldCount();
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int column) {
		switch (column) {
			case ENABLED_COLUMN :
				return decodeString("");
			case FIELD_NAME_COLUMN :
				return decodeString("");
			case MAPPED_NAME_COLUMN :
				return decodeString("");
			case ICON_COLUMN :
				return " ";
			default :
				return null;
		}
	}

	public Class getColumnClass(int column) {
		if (column == ENABLED_COLUMN) {
			// Each Class object is looked up by name on first request and then served from its
			// static field.
			return (booleanClass == null ? (booleanClass = classForName(decodeString(""))) : booleanClass);
		}
		if (column == ICON_COLUMN) {
			return (iconClass == null ? (iconClass = classForName(decodeString(""))) : iconClass);
		}
		return (stringClass == null ? (stringClass = classForName(decodeString(""))) : stringClass);
	}

	public boolean isCellEditable(int row, int column) {
		// On a global node, the enabled column is always editable and other columns are editable
		// unless the stored value is empty or missing. On a class node, rows covered by a global
		// mapping are read-only. The mapped-name column is editable unless the field is disabled
		// by an empty entry, and the enabled column is always editable.
		if (currentNode.isGlobalMapping() && (column == ENABLED_COLUMN || ! "".equals(getGlobalMapping(row)))) {
			return true;
		}
		if (getGlobalMapping(row) != null) return false;
		if (column == MAPPED_NAME_COLUMN) {
			if (resolveMapping(row) == null) {
				return true;
			}
			if (resolveMapping(row).equals("")) return false;
			return true;
		}
		if (column == ENABLED_COLUMN) return true;
		return false;
	}
	
	private String resolveMapping(int row) {
		// A global mapping wins over the field's own signature entry.
		return (getGlobalMapping(row) != null ? getGlobalMapping(row) : (String) mappings.get(currentNode.getFieldSignature(row)));
	}

	public Object getValueAt(int row, int column) {
		if (column == FIELD_NAME_COLUMN) {
			return currentNode.getFieldName(row);
		}
		if (column == ICON_COLUMN) {
			if (( getGlobalMapping(row) != null) && ( ! currentNode.isGlobalMapping())) {
				return mappedIcon;
			}
			return null;
		}
		String signature = currentNode.getFieldSignature(row);
		String mapping = (String) mappings.get(signature);
		if (column == MAPPED_NAME_COLUMN) {
			if (getGlobalMapping(row) != null) {
				return getGlobalMapping(row);
			}
			return (mapping == null) ? "" : mapping;
		}
		// A field is unchecked only when its value is an empty string; a missing entry counts as
		// enabled.
		if (column == ENABLED_COLUMN) {
			if (getGlobalMapping(row) != null) {
				return new Boolean( !  "".equals(getGlobalMapping(row)));
			}
			if (mapping != null) {
				return new Boolean( !  "".equals(mapping));
			} else {
				return new Boolean(true);
			}
		}
		return null;
	}

	/**
	 * The name is cut at its first '(', so foo(int) and foo() both look up the key foo.
	 */
	public String getGlobalMapping(int row) {
		String fieldName = currentNode.getFieldName(row);
		if (fieldName.indexOf('(') != -1) {
			fieldName = fieldName.substring(0, fieldName.indexOf('('));
		}
	    return (String) mappings.get(fieldName);
	}

	/**
	 * A non-empty mapped name is cut at '(' and stored under the field's signature, while an empty
	 * one changes nothing. Ticking the enabled column removes the entry and clearing it stores an
	 * empty string. With flowFlag zero, only field-name edits reach the rename step.
	 */
	public void setValueAt(Object value, int row, int column) {
		int flag = GenNetClassLoader.flowFlag;
		if (column != FIELD_NAME_COLUMN) {
			String signature = currentNode.getFieldSignature(row);
			if (column == MAPPED_NAME_COLUMN && ! value.equals("")) {
				String inserted = (String) value;
				if (inserted.indexOf('(') != -1) {
					inserted =
					inserted.substring(0, inserted.indexOf('('));
				}
				mappings.put(signature, inserted);
				if (flag == 0) return;
			}
			if (column != ENABLED_COLUMN) return;
			if (((Boolean) value).booleanValue()) {
				mappings.remove(signature);
				if (flag == 0) return;
			}
			mappings.put(signature, "");
			if (flag == 0) return;
		}
		if (currentNode.isGlobalMapping()) {
			String mapped = (String) mappings.get(currentNode.getFieldName(row));
			String key = currentNode.getFieldName(row);
			// Renaming a global entry moves its stored value to the new key, and then renames the
			// node's field so the row and the map still agree.
			if (mapped != null) {
				mappings.remove(key);
				mappings.put(value, mapped);
			}
			currentNode.updateFieldName(key, (String) value);
			fireTableRowsUpdated(row, row);
		}
	}
	
	static Class resourceClass;
	static Class booleanClass;
	static Class iconClass;
	static Class stringClass;
	
	/**
	 * A missing class becomes NoClassDefFoundError, which is unchecked, so callers such as the
	 * static initialiser need no try block.
	 */
	static Class classForName(String s) {
	    try
	    {
	      return Class.forName(s);
	    }
	    catch(ClassNotFoundException classnotfoundexception)
	    {
	      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	    }
	  }	
	  
	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s) {
	  final String keys = "hl\u00146S";
	  char[] ac = s.toCharArray();
	  int l = ac.length;
	  for (int i = 0; i < l; ++i) {
		  int keyIndex = i % keys.length();
		  // Key characters cycle every five positions, and XOR is its own inverse, so encoding and
		  // decoding are the same step.
		  ac[i] ^= keys.charAt(keyIndex);
	  }
	  String result = new String(ac);
	  return result;
	}	  
}
