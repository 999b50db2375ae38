package sun.tools.heapspy;

import java.awt.Dimension;
import java.awt.Scrollbar;

/**
 * A scrollbar that lays out thin: its preferred thickness is THICKNESS
 * pixels.
 */
class ThinScrollBar extends Scrollbar {
  /** Preferred thickness in pixels. */
  static final int THICKNESS = 10;

  ThinScrollBar(int orientation, int value, int visible,
		int minimum, int maximum) {
    super(orientation, value, visible, minimum, maximum);
  } // ThinScrollBar

  public Dimension getPreferredSize() {
    // Only the thickness is replaced; the length stays at the superclass's preferred value.
    Dimension d = super.getPreferredSize();
    if(getOrientation() == VERTICAL)
      d.width = THICKNESS;
    else
      d.height = THICKNESS;
    return d;
  } // getPreferredSize
}
