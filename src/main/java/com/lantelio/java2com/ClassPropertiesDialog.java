package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays a dialog with all the given classes, letting the user view and change
 * the COM names of the classes and their members.
 *
 * @see com.lantelio.java2com.ClassPropertyPanel
 */
class ClassPropertiesDialog extends Dialog implements ActionListener {

  private Hashtable nameMappings;  // class/member COM name mappings
  private JButton okButton = new JButton(decodeLabel(""));  // ok button
  private JButton cancelButton = new JButton(Messages.CANCEL); // cancel button
  ClassPropertyPanel classPanel; // class properties display
  JLabel messageLabel = null;   // status messages
  ImageIcon infoIcon = new ImageIcon(((resourceClass==null)?(resourceClass=loadClassByName(decodeLabel(""))):resourceClass).getResource(decodeLabel(""))); // icon shown beside messages
  static Class resourceClass; // cached class used to locate the icon resource

  /**
   * Constructs a modal dialog that displays the properties of each java class
   * found in the class information.
   *
   * @param frame         dialog parent
   * @param classInfos    collection of class wrapper information
   * @param nameMappings  users mappings of class and member names to COM names
   */
  ClassPropertiesDialog(Frame frame, Hashtable classInfos, Hashtable nameMappings) {
    super(frame, true);
    setTitle(decodeLabel(""));
    this.nameMappings = nameMappings;
    setLayout(new BorderLayout());

    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createTitledBorder(decodeLabel("")));
    messageLabel = new JLabel("", null, JLabel.LEFT);
    messageLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    messageLabel.setFont(new Font(decodeLabel(""), Font.BOLD, 10));
    classPanel = new ClassPropertyPanel(nameMappings, messageLabel);
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(classPanel, decodeLabel(""));
    add(mainPanel, decodeLabel(""));

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(2, 10, 2, 2);
    p.add(messageLabel, gbc);
    gbc.gridx = 1;
    gbc.weightx = 0.0;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.EAST;
    p.add(cancelButton, gbc);
    gbc.gridx = 2;
    p.add(okButton, gbc);
    add(p, decodeLabel(""));

    setSize(600, 400);
    Vector docList = new Vector(classInfos.values());

    Collections.sort(docList, new ClassInfoComparator(this));
    for (int i = 0, max = docList.size(); i < max; i++) {
      classPanel.addClass((WrapperGenerator)docList.get(i));
    }
    addWindowListener(new WindowCloser(this));
  }

  /**
   * Display a message with an icon in the global message field.
   */
  public void displayMessage(String message) {
    messageLabel.setText(message);
    messageLabel.setIcon(infoIcon);
  }

  public void clearMessage() {
    messageLabel.setText("");
    messageLabel.setIcon(null);
  }

  /**
   * Process ok and cancel button presses.  On ok button just transfer new name mappings from the
   * display panel to the caller.  On cancel button just throw away any name changes and leave the caller's
   * original naming mappings unchanged.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == okButton) {
      nameMappings.clear();
      nameMappings.putAll(classPanel.getNameMappings());
      dispose();
    } else if (evt.getSource() == cancelButton) {
      dispose();
    }
  }

  /**
   * Loads a reference to a class by its name.
   *
   * @param name  fully qualified class name
   */
  static Class loadClassByName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Decodes a string by XOR-ing it with a repeating sequence of key characters.
   *
   * @param text  string to be decoded
   */
  private static String decodeLabel(String text) {
    char[] textChars = text.toCharArray();
    char key;
    int textCharsLength = textChars.length;

    for (int i = 0; i < textCharsLength; i++) {
      switch (i % 5) { //determine key character
        case 0:
          key = 27;
          break;
        case 1:
          key = '|';
          break;
        case 2:
          key = 't';
          break;
        case 3:
          key = '}';
          break;
        default:
          key = 31;
      }
      textChars[i] = (char) (textChars[i] ^ key);  //xor next char and store decoded chars in textChars
    }

    return new String(textChars);
  }
}
