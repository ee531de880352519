/*
 * Is the Swing version of ClassicMainDialog, with the same fields, buttons and actions. Names
 * opens ClassPropertiesDialog instead of NameMappingDialog, and Generate calls
 * ClassicMainDialog.generate, so both windows make the same name checks and write the same files.
 */
package com.lantelio.java2com;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The Swing main window: classes or jar, output directory and type-library name; class properties
 * and names through ClassPropertiesDialog, the licence through LicenseDialog, and Generate.
 */
class MainDialog extends JFrame implements ActionListener {
  JTextField classesField = new JTextField(40), dirField = new JTextField(40), tlbField = new JTextField(40);
  /**
   * This stays an AWT TextField, not a JTextField, because generate takes a java.awt.TextField for
   * its messages.
   */
  TextField statusField = new TextField(60);
  JButton namesButton = new JButton(Messages.NAMES), licenseButton = new JButton(Messages.LICENSE_INFORMATION),
      generateButton = new JButton(Messages.GENERATE);
  /**
   * One table for the window's life: mappings from earlier dialogs reach the next analysis and
   * generation.
   */
  Hashtable nameMappings = new Hashtable();
  LicenseDialog license = new LicenseDialog();

  MainDialog() {
    super(Messages.MAIN_DIALOG_TITLE);
    Container pane = getContentPane();
    pane.setLayout(new GridLayout(0, 2));
    pane.add(new JLabel(Messages.JAVA_CLASSES_AND_INTERFACES));
    pane.add(classesField);
    pane.add(new JLabel(Messages.OUTPUT_DIRECTORY));
    pane.add(dirField);
    pane.add(new JLabel(Messages.NAME_OF_GENERATED_IDL_FILE));
    pane.add(tlbField);
    pane.add(namesButton);
    pane.add(licenseButton);
    pane.add(generateButton);
    pane.add(statusField);
    namesButton.addActionListener(this);
    licenseButton.addActionListener(this);
    generateButton.addActionListener(this);
    // This ends the JVM when the window closes, as System.exit does in the AWT window.
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    pack();
  }

  public void actionPerformed(ActionEvent evt) {
    try {
      if (evt.getSource() == licenseButton) {
        license.show();
      } else if (evt.getSource() == namesButton) {
        new ClassPropertiesDialog(this, Main.analyzeClasses(classesField.getText(), statusField, tlbField.getText(), nameMappings), nameMappings).setVisible(true);
      } else {
        // The type-library name is trimmed here because generate only checks its length and inner
        // spaces.
        ClassicMainDialog.generate(classesField.getText(), dirField.getText(), tlbField.getText().trim(), statusField, nameMappings, license);
      }
    } catch (Exception ex) {
      // Every failure of the three actions is only reported in the status field.
      statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
    }
  }

  public static void main(String[] args) {
    new MainDialog().setVisible(true);
  }
}
