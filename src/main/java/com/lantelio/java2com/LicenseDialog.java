/*
 * Shows an AWT window where a user enters a company, a contact email and a 32-character hex
 * license code, and checks the code against a digest computed from the company and email. validate
 * reads the text fields. Only when the digest matches does it copy the entered values and the
 * 16-byte digest into the object's fields. The listeners call validate on each edit to enable or
 * disable Save. Saving and loading serialize the object itself, and writeLicense re-validates
 * before printing values derived from the stored digest.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseDialog implements Serializable, ActionListener, TextListener {
  /**
   * Widgets and dialog paths are transient, so a deserialized instance has them null, and
   * buildComponents recreates them on first use.
   */
  transient Button loadButton;
  transient Button saveButton;
  transient Button closeButton;

  transient Frame frame;
  transient TextField emailField;
  transient TextField companyField;
  transient TextField codeField;
  transient String directory;
  transient String fileName;

  /**
   * These three strings are the only serialized state. They hold the last values accepted by
   * validate or read from a file, not the live text.
   */
  String company = "";
  String contactEmail = "";
  String licenseCode = "";
  /**
   * Set only by a successful validate, and writeLicense reads it only after its own validate call
   * succeeds.
   */
  transient byte[] digest;

  /**
   * Every edit in any of the three fields re-runs the check, so Save stays enabled only while the
   * current text matches.
   */
  public void textValueChanged(TextEvent e) {
    saveButton.setEnabled(validate());
  }

  /**
   * Calls buildComponents first, so it also works when writeLicense runs before the window was
   * ever shown.
   */
  boolean validate() {
    buildComponents();
    String useCompany = companyField.getText().trim();
    String useEmail = emailField.getText().trim();
    String useCode = codeField.getText().trim();
    if (useCompany.length() == 0 || useEmail.length() == 0 || useCode.length() != 32) {
      return false;
    }
    StringBuffer buf = new StringBuffer();
    buf.append(decode(""));
    buf.append(useCompany);
    buf.append(decode(""));
    buf.append(useEmail);
    buf.append(decode(""));
    byte[] e = buf.toString().getBytes();
    // The last five bytes are overwritten with fixed values before hashing, so the digest does not
    // depend on what those positions held.
    e[e.length - 4] = 101;
    e[e.length - 2] = 117;
    e[e.length - 5] = 120;
    e[e.length - 3] = 110;
    e[e.length - 1] = 33;
    DigestAccumulator digesterX1 = new DigestAccumulator();
    digesterX1.reset();
    digesterX1.update(e, e.length);
    byte[] calculatedDigest = digesterX1.digest();
    boolean same = true;
    for (int i = 0; i < 16; ++i) {
      // Each pair is parsed as hex and narrowed to a signed byte to match the digest's type; for
      // example, "ff" parses to 255 and becomes -1.
      byte expectedByte = (byte)Integer.valueOf(useCode.substring(i * 2, i * 2 + 2), 16).intValue();
      if (calculatedDigest[i] != expectedByte) {
        same = false;
        break;
      }
    }
    // Stored values change only on a match, so a failed check leaves the previous license in
    // place.
    if (same) {
      company = useCompany;
      contactEmail = useEmail;
      licenseCode = useCode;
      digest = calculatedDigest;
    }
    return same;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      frame.setVisible(false);
    }
    if (e.getSource() == saveButton) {
      FileDialog xf = new FileDialog(frame, Messages.SAVE_LICENSE_DIALOG_TITLE, FileDialog.SAVE);
      xf.setDirectory(directory);
      xf.setFile(fileName);
      xf.show();
      // A cancelled dialog yields a null file name, and the remembered directory and name stay
      // unchanged.
      if (xf.getFile() == null) return;
      directory = xf.getDirectory();
      fileName = xf.getFile();
      try {
        File f = new File(xf.getDirectory(), xf.getFile());
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
        // Serializing this object writes only the non-transient strings, and write errors are
        // caught without any message.
        oos.writeObject(this);
        oos.close();
      }
      catch (IOException ex) {
      }
    }
    if (e.getSource() == loadButton) {
      FileDialog xf = new FileDialog(frame, Messages.LOAD_LICENSE_DIALOG_TITLE, FileDialog.LOAD);
      xf.setDirectory(directory);
      xf.setFile(fileName);
      xf.show();
      if (xf.getFile() == null) return;
      directory = xf.getDirectory();
      fileName = xf.getFile();
      try {
        File f = new File(directory, fileName);
        // Accepts only the LicenseDialog class descriptor and rejects every proxy class, so a file
        // naming any other class fails with InvalidClassException inside readObject.
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f)) {
          protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!LicenseDialog.class.getName().equals(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "unexpected class in license file");
            }
            return super.resolveClass(desc);
          }

          protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
            throw new InvalidClassException("proxy", "unexpected class in license file");
          }
        };
        LicenseDialog l = (LicenseDialog) ois.readObject();
        ois.close();
        // Only the three strings are copied, and digest stays as it was until the next successful
        // validate.
        company = l.company;
        contactEmail = l.contactEmail;
        licenseCode = l.licenseCode;
        companyField.setText(company);
        emailField.setText(l.contactEmail);
        codeField.setText(l.licenseCode);
      }
      catch (Exception ex) {
      }
    }
  }

  void writeLicense(PrintStream p, String product) throws IOException {
    try {
      if (!validate()) {
        p.println(decode(""));
        p.println(decode(""));
        p.println(decode(""));
        return;
      }
      p.println(decode("") + company + decode(""));
      ByteArrayOutputStream rawVC32 = new ByteArrayOutputStream();
      StringBuffer buf = new StringBuffer();
      buf.append(decode(""));
      buf.append(company);
      buf.append(decode(""));
      buf.append(product);
      buf.append(decode(""));
      byte[] e = buf.toString().getBytes();
      // The first byte is replaced with 7 before hashing, and the stored license digest is fed in
      // afterward, so the result depends on company, product and license together.
      e[0] = 7;
      DigestAccumulator digesterX1 = new DigestAccumulator();
      digesterX1.reset();
      digesterX1.update(e, e.length);
      digesterX1.update(digest, 16);
      byte[] calculatedDigest = digesterX1.digest();
      p.print(decode(""));
      for (int i = 0; i < calculatedDigest.length; ++i) {
        // Bytes print as signed decimals, so 0xff appears as -1.
        p.print(calculatedDigest[i] + decode(""));
      }
      p.println(decode(""));
      p.print(decode(""));
      for (int i = 0; i < digest.length; ++i) {
        p.print(digest[i] + decode(""));
      }
      p.println(decode(""));
    }
    catch (Exception ex) {
      // Any exception, including IOException, is printed here rather than rethrown.
      ex.printStackTrace();
    }
  }

  void buildComponents() {
    // A non-null loadButton marks the window as built, so later calls return at once.
    if (loadButton != null) return;
    loadButton = new Button(Messages.LOAD);
    saveButton = new Button(Messages.SAVE);
    closeButton = new Button(Messages.CLOSE);
    frame = new Frame(Messages.LICENSE_INFORMATION);
    emailField = new TextField(contactEmail, 40);
    companyField = new TextField(company, 40);
    codeField = new TextField(licenseCode, 40);
    GridBagLayout lay = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.BOTH;
    // REMAINDER makes each text field end its row, so each label sits beside its field, and the
    // button panel gets a full row.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 1.0;
    frame.setLayout(lay);
    frame.add(new Label(Messages.COMPANY));
    frame.add(companyField);
    lay.setConstraints(companyField, gc);
    frame.add(new Label(Messages.CONTACT_EMAIL));
    frame.add(emailField);
    lay.setConstraints(emailField, gc);
    frame.add(new Label(Messages.LICENSE_CODE));
    frame.add(codeField);
    lay.setConstraints(codeField, gc);
    Panel buttons = new Panel();
    buttons.add(loadButton, decode(""));
    buttons.add(saveButton, decode(""));
    buttons.add(closeButton, decode(""));
    frame.add(buttons);
    lay.setConstraints(buttons, gc);
    frame.pack();
    loadButton.addActionListener(this);
    saveButton.addActionListener(this);
    closeButton.addActionListener(this);
    emailField.addTextListener(this);
    companyField.addTextListener(this);
    codeField.addTextListener(this);
  }

  void show() {
    buildComponents();
    // No text event has fired yet, so Save's state is set here from the initial field values.
    saveButton.setEnabled(validate());
    frame.setVisible(true);
  }

  // Reverses the XOR scrambling applied to embedded string constants.
  private static String decode(String s) {
    // Each character is XORed with a key chosen by its index modulo 5, so index 6 uses 103.
    // Applying the same XOR twice restores the input.
    char[] cs = s.toCharArray();
    int length = cs.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 71;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 114;
          break;
        case 3:
          key = 27;
          break;
        default:
          key = 97;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }
}
