package sun.tools.heapspy;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The list canvas inside an AbstractList. It takes the focus and the
 * list's listeners, and has the list paint its visible lines.
 */
class ListPanel extends Canvas {
  /** The list this canvas shows. */
  AbstractList list;

  /**
   * The listeners are the list's own handlers; this canvas only routes events to them.
   */
  ListPanel(AbstractList list, KeyListener keyListener,
	    MouseListener mouseListener,
	    MouseMotionListener mouseMotionListener) {
    this.list = list;
    // Key events reach only the focused component, so keys do nothing until this panel has the
    // focus.
    addKeyListener(keyListener);
    addMouseListener(mouseListener);
    addMouseMotionListener(mouseMotionListener);
    // The list asks for the focus on a press only while it does not have it.
    addFocusListener(new FocusListener() {
	public void focusGained(FocusEvent e) {
	  ListPanel.this.list.hasFocus = true;
	}
	public void focusLost(FocusEvent e) {
	  ListPanel.this.list.hasFocus = false;
	}
      });
  } // ListPanel

  /** Paint the visible lines; before the first layout none is visible. */
  public void paint(Graphics g) {
    if(list.visibleLines > 0)
      list.paintLines(g, list.getViewTop(), list.getViewBottom());
  } // paint

  /** Does not clear the background; paintLines covers the whole panel. */
  public void update(Graphics g) {
    // Skipping the default background clear avoids a flash between the clear and paintLines.
    paint(g);
  } // update
}
