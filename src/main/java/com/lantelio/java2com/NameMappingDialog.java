/*
 * Runs a modal AWT dialog for viewing and editing a table of Java-name-to-COM-name mappings. The
 * constructor builds the layout, fills the class choice in sorted order from the keys of
 * classInfos, and turns each entry of newNames into one sorted text row of changesList. While the
 * dialog is open, edits exist only as rows in changesList, and the listener methods enable buttons
 * and add, replace or remove rows. Only the close button parses every row back into a key and
 * value and rewrites newNames; cancel disposes the dialog and leaves newNames as it was.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This dialog allows the user to view all existing class and member name mappings, and allows the user
 * to change and add new name mappings.
 *
 */
class NameMappingDialog extends Dialog implements ItemListener, ActionListener, TextListener {

  /**
   * classInfos maps Class keys to WrapperGenerator values, as the casts in the constructor and in
   * itemStateChanged require; newNames is the caller's table, changed only when close is pressed.
   */
  private Hashtable classInfos, newNames;
  /**
   * Holds Method and Field objects in the same order as the items of memberChoice, so the selected
   * index of memberChoice picks its object; it is null until a class is chosen.
   */
  private Vector memberObjects;
  private Choice classChoice = new Choice();
  private Choice memberChoice = new Choice();
  private TextField memberNameField = new TextField();
  /**
   * The CardLayout shows either the free-text member field or the member choice, depending on
   * whether a class is selected.
   */
  Panel memberPanel = new Panel();
  private TextField comNameField = new TextField();
  /**
   * Each row encodes one mapping as text, and addChangeEntry keeps the rows sorted; 15 is the
   * number of visible rows.
   */
  private List changesList = new List(15);

  private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP),
      addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP),
      removeButton = new Button(Messages.REMOVE_SELECTED),
      closeButton = new Button(Messages.CLOSE),
      cancelButton = new Button(Messages.CANCEL);


  NameMappingDialog(Frame frame, Hashtable classInfos, Hashtable newNames) {
    super(frame, true);
    setTitle(Messages.NAMES_DIALOG_TITLE);
    this.classInfos = classInfos;
    this.newNames = newNames;
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;

    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);

    Panel p = new Panel(new BorderLayout());
    p.add(new Label(Messages.JAVA_CLASS_INTERFACE), decodeText(""));
    p.add(classChoice, decodeText(""));
    gbl.setConstraints(p, gbc);
    add(p);

    p = new Panel(new BorderLayout());
    p.add(new Label(Messages.MEMBER), decodeText(""));
    memberPanel.setLayout(new CardLayout());
    memberPanel.add(decodeText(""), memberNameField);
    memberPanel.add(decodeText(""), memberChoice);
    p.add(memberPanel, decodeText(""));
    gbl.setConstraints(p, gbc);
    add(p);


    p = new Panel(new BorderLayout());
    p.add(new Label(Messages.COM_NAME), decodeText(""));
    p.add(comNameField, decodeText(""));
    gbl.setConstraints(p, gbc);
    add(p);

    p = new Panel(new FlowLayout());
    p.add(addClassButton);
    p.add(addMemberButton);
    gbl.setConstraints(p, gbc);
    add(p);

    Label label = new Label(Messages.EXISTING_NAME_CHANGES);
    gbl.setConstraints(label, gbc);
    add(label);
    gbl.setConstraints(changesList, gbc);
    add(changesList);

    p = new Panel(new FlowLayout());
    p.add(removeButton);
    p.add(closeButton);
    p.add(cancelButton);
    gbl.setConstraints(p, gbc);
    add(p);


    // The key enumerations are taken before any item is added, so the choices and rows reflect the
    // tables as passed in.
    Enumeration classes = classInfos.keys();
    Enumeration changes = newNames.keys();
    // The empty entry stands for "no class". It sorts before every nonempty name, so
    // insertClassChoice never places a class ahead of it.
    classChoice.add("");
    while (classes.hasMoreElements()) {
      insertClassChoice(((Class)classes.nextElement()).getName());
    }
    while (changes.hasMoreElements()) {
      // Keys are turned into text with +"", so any key type is shown through its toString.
      String key = changes.nextElement()+"";
      String name = key;
      // Keys with no space get a prefix. On close, a leading prefix is removed again by dropping
      // the first two characters.
      if (name.indexOf(" ") == -1) {
        name = decodeText("")+name;
      }
      addChangeEntry(name+decodeText("")+newNames.get(key)+"");
    }
    classChoice.addItemListener(this);
    memberChoice.addItemListener(this);
    changesList.addItemListener(this);
    addClassButton.addActionListener(this);
    addMemberButton.addActionListener(this);
    removeButton.addActionListener(this);
    closeButton.addActionListener(this);
    cancelButton.addActionListener(this);
    comNameField.addTextListener(this);
    memberNameField.addTextListener(this);
    addClassButton.setEnabled(false);
    addMemberButton.setEnabled(false);
    removeButton.setEnabled(false);
    pack();
  }

  /**
   * With no class selected, add member needs a valid typed member name and a valid COM name. With
   * a class selected, add class depends only on the COM name, and add member also needs a selected
   * member.
   */
  public void textValueChanged(TextEvent evt) {
    boolean comNameIsValid = isComNameValid();
    if (classChoice.getSelectedItem().equals("")) {
      addClassButton.setEnabled(false);
      addMemberButton.setEnabled(isMemberNameValid() && comNameIsValid);
    } else {
      addClassButton.setEnabled(comNameIsValid);
      addMemberButton.setEnabled(comNameIsValid && memberChoice.getSelectedIndex() != -1);
    }
  }

  /**
   * Trims the text, rejects it if empty, and accepts it only if every character is a Java
   * identifier part. For example, "get2" passes, but "a b" fails because trimming keeps the inner
   * space.
   */
  private boolean isMemberNameValid() {
    char[] chars = memberNameField.getText().trim().toCharArray();
    boolean isValid = chars.length != 0;
    for (int i = 0; i < chars.length && isValid; i++) {
      isValid = Character.isJavaIdentifierPart(chars[i]);
    }
    return isValid;
  }

  /**
   * Uses the same character check as isMemberNameValid, but isValid starts true, so empty or
   * all-blank text counts as valid.
   */
  private boolean isComNameValid() {
    char[] chars = comNameField.getText().trim().toCharArray();
    boolean isValid = true;
    for (int i = 0; i < chars.length && isValid; i++) {
      isValid = Character.isJavaIdentifierPart(chars[i]);
    }
    return isValid;
  }

  /**
   * Inserts before the first item that compares greater, which keeps the items in String.compareTo
   * order, where uppercase sorts before lowercase. For example, inserting "a.C" into "", "a.B",
   * "a.D" puts it at index 2.
   */
  void insertClassChoice(String newClass) {
    for (int i = 0, max = classChoice.getItemCount(); i < max; i++) {
      if (newClass.compareTo(classChoice.getItem(i)) < 0) {
        classChoice.insert(newClass, i);
        return;
      }
    }
    classChoice.add(newClass);
  }

  /**
   * Uses the same sorted insertion as insertClassChoice, and returns the new row's index so the
   * caller can select that row.
   */
  int addChangeEntry(String newEntry) {
    for (int i = 0, max = changesList.getItemCount(); i < max ; i++) {
      if (newEntry.compareTo(changesList.getItem(i)) < 0) {
        changesList.addItem(newEntry, i);
        return i;
      }
    }
    changesList.add(newEntry);
    return changesList.getItemCount()-1;
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == closeButton) {
      // Rebuilds newNames from the rows. The key is the text before the separator. The value
      // starts three characters past the separator's start and drops the row's last character.
      newNames.clear();
      String[] items = changesList.getItems();
      for (int i = 0, max = items.length; i < max; i++) {
        String key = items[i].substring(0, items[i].indexOf(decodeText("")));
        if (key.startsWith(decodeText(""))) {
          key = key.substring(2);
        }
        String value = items[i].substring(items[i].indexOf(decodeText(""))+3);
        value = value.substring(0, value.length()-1);
        newNames.put(key, value);
      }
      dispose();
    } else if (evt.getSource() == cancelButton) {
      dispose();
    } else if (evt.getSource() == addClassButton) {
      String className = classChoice.getSelectedItem();
      try {
        // The class is resolved through GenNetClassLoader and written in its Class toString form.
        // If it cannot be loaded, the exception is ignored and no row changes.
        String jName = GenNetClassLoader.getClassForName(className)+"";
        boolean isNameChange = false;
        String [] items = changesList.getItems();
        // The loop stops at the first match, so at most one existing row for this class is removed
        // before the new one is added.
        for (int i = 0, max = items.length; i < max && !isNameChange; i++) {
          isNameChange = items[i].startsWith(jName+decodeText(""));
          if (isNameChange) {
            changesList.remove(i);
          }
        }
        int insertIndex = addChangeEntry(jName+decodeText("")+comNameField.getText().trim()+"");
        changesList.select(insertIndex);
        removeButton.setEnabled(true);
      } catch (ClassNotFoundException ignore) { }
    } else if (evt.getSource() == addMemberButton) {
      String className = classChoice.getSelectedItem();
      // With no class selected, the typed name gets a prefix. Otherwise, the toString of the
      // selected Method or Field is used, found through memberObjects at memberChoice's selected
      // index.
      String memberName = (className.equals("")) ? decodeText("")+memberNameField.getText() :
          memberObjects.elementAt(memberChoice.getSelectedIndex())+"";
      memberName += decodeText("");
      boolean isNameChange = false;
      String [] items = changesList.getItems();
      for (int i = 0, max = items.length; i < max && !isNameChange; i++) {
        isNameChange = items[i].startsWith(memberName);
        if (isNameChange) {
          changesList.remove(i);
        }
      }
      int insertIndex = addChangeEntry(memberName +""+comNameField.getText().trim()+"");
      changesList.select(insertIndex);
      removeButton.setEnabled(true);
    } else if (evt.getSource() == removeButton) {
      int selectedIndex = changesList.getSelectedIndex();
      changesList.remove(selectedIndex);
      // Selection moves to the row that now sits at the removed index, or to the last row if the
      // last one was removed. For example, removing index 2 of 3 rows selects index 1. An empty
      // list disables remove.
      if (selectedIndex >= changesList.getItemCount()) {
        selectedIndex = changesList.getItemCount() - 1;
      }
      if (selectedIndex >= 0) {
        changesList.select(selectedIndex);
      } else {
        removeButton.setEnabled(false);
      }
    }
  }

  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == classChoice) {
      // Changing the class clears the COM name and rebuilds the member list from the chosen
      // class's wrapper.
      comNameField.setText("");
      memberChoice.removeAll();
      memberObjects = null;
      String className = classChoice.getSelectedItem();
      if (className.equals("")) {
        ((CardLayout)memberPanel.getLayout()).show(memberPanel, decodeText(""));
        addClassButton.setEnabled(false);
      } else {
        addClassButton.setEnabled(true);
        ((CardLayout)memberPanel.getLayout()).show(memberPanel, decodeText(""));
        Class clazz;
        try {
          clazz = GenNetClassLoader.getClassForName(className);
          WrapperGenerator wrapper = (WrapperGenerator) classInfos.get(clazz);
          //fill in the member list with methods and fields
          Vector methodVector = wrapper.getMethods();
          memberObjects = new Vector();
          for (Enumeration members = methodVector.elements(); members.hasMoreElements(); ) {
            Method method = (Method) members.nextElement();
            String methodName = method+"";
            String signature = methodName.substring(methodName.indexOf(""));
            signature = signature.substring(0, signature.indexOf("")+1);
            memberChoice.add(method.getName()+signature);
            // Methods and then fields are added to memberChoice and memberObjects in the same
            // order, so an index into one is valid in the other.
            memberObjects.addElement(method);
          }
          for (Enumeration members = wrapper.getFields().elements(); members.hasMoreElements(); ) {
            Field field = (Field) members.nextElement();
            memberChoice.add(field.getName());
            memberObjects.addElement(field);
          }
        } catch (ClassNotFoundException ignore) { }
        addClassButton.setEnabled(true);
      }
    } else if (evt.getSource() == memberChoice) {
      // A new member choice clears the COM name, so a COM name is not carried over from one member
      // to another.
      comNameField.setText("");
    } else if (evt.getSource() == changesList) {
      removeButton.setEnabled(true);
    }
  }

  /**
   * XORs each character with one of five keys chosen by position i % 5. Applying it twice returns
   * the input, and the output length always equals the input length.
   */
  private static String decodeText(String text) {
    char[] textChars = text.toCharArray();
    int key, textCharsLength = textChars.length;

    for (int i = 0; i < textCharsLength; i++) {
      switch (i % 5) { //determine key character
        case 0:
          key = 64;
          break;
        case 1:
          key = 52;
          break;
        case 2:
          key = 96;
          break;
        case 3:
          key = 107;
          break;
        default:
          key = 36;
      }
      textChars[i] = (char) (textChars[i] ^ key);  //xor next char and store decoded chars in textChars
    }

    return new String(textChars);
  }
}
