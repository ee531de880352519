/*
 * Backs the AWT main window: three text fields feed three buttons, and the status field reports
 * results and errors. Names runs class analysis over the classes field and opens NameMappingDialog
 * on the result. License shows the licence dialog, and Generate goes through the static generate
 * method, which MainDialog also calls. Every click shares the one nameMappings table and the one
 * LicenseDialog, so their contents last for the window's life.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * The AWT main window: classes or jar, output directory and type-library name; names through
 * NameMappingDialog, the licence through LicenseDialog, and Generate.
 */
class ClassicMainDialog extends Frame implements ActionListener {
  TextField classesField = new TextField(40), dirField = new TextField(40), tlbField = new TextField(40);
  TextField statusField = new TextField(60);
  Button namesButton = new Button(Messages.NAMES), licenseButton = new Button(Messages.LICENSE_INFORMATION),
      generateButton = new Button(Messages.GENERATE);
  /**
   * The same table goes to class analysis, the names dialog and generate, so mappings made on an
   * earlier click carry over to later ones.
   */
  Hashtable nameMappings = new Hashtable();
  LicenseDialog license = new LicenseDialog();

  ClassicMainDialog() {
    super(Messages.MAIN_DIALOG_TITLE);
    setLayout(new GridLayout(0, 2));
    add(new Label(Messages.JAVA_CLASSES_AND_INTERFACES));
    add(classesField);
    add(new Label(Messages.OUTPUT_DIRECTORY));
    add(dirField);
    add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE));
    add(tlbField);
    add(namesButton);
    add(licenseButton);
    add(generateButton);
    add(statusField);
    namesButton.addActionListener(this);
    licenseButton.addActionListener(this);
    generateButton.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing this window ends the whole JVM, not just the frame.
        System.exit(0);
      }
    });
    pack();
  }

  /**
   * Only three buttons report here, so any source that is not License or Names is Generate.
   */
  public void actionPerformed(ActionEvent evt) {
    try {
      if (evt.getSource() == licenseButton) {
        license.show();
      } else if (evt.getSource() == namesButton) {
        new NameMappingDialog(this, Main.analyzeClasses(classesField.getText(), statusField, tlbField.getText(), nameMappings), nameMappings).setVisible(true);
      } else {
        generate(classesField.getText(), dirField.getText(), tlbField.getText().trim(), statusField, nameMappings, license);
      }
    } catch (Exception ex) {
      // Every exception from the three actions ends here and only shows in the status field;
      // nothing is rethrown.
      statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
    }
  }

  /**
   * Writes the type library and the wrappers into dir, then the licence for the type library.
   */
  static void generate(String classes, String dir, String tlbName, TextField statusField, Hashtable nameMappings, LicenseDialog license)
      throws ClassNotFoundException, IOException {
    // The caller has already trimmed tlbName, so an all-blank name also stops here before anything
    // is written.
    if (tlbName.length() == 0) {
      statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
      return;
    }
    // A space inside the name is refused.
    if (tlbName.indexOf(' ') != -1) {
      statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
      return;
    }
    Main.writeTypeLib(dir, classes, tlbName, statusField, nameMappings);
    // The licence file sits beside the outputs, named after the type library; for example, tlbName
    // "Shapes" gives "Shapes.lic" in dir. It is written only after writeTypeLib returns without
    // throwing.
    PrintStream p = new PrintStream(new FileOutputStream(new File(dir, tlbName + ".lic")));
    license.writeLicense(p, tlbName);
    p.close();
  }

  public static void main(String[] args) {
    new ClassicMainDialog().setVisible(true);
  }
}
