package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * A check box that marks a changed item with a dot in its corner.
 */
class DirtyCheckBox extends JCheckBox {
  private boolean dirty;

  void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (dirty) {
      g.setColor(Color.red);
      // A 4x4 dot, 1 pixel in from the right edge, at the top. It is drawn after the box, so it
      // stays on top.
      g.fillOval(getWidth() - 5, 0, 4, 4);
    }
  }
}
