/*
 * Puts an AbstractList subclass in an AWT frame, labelling each row from its index on demand and
 * drawing it as a coloured swatch followed by text. Item and action events are printed to standard
 * output, and closing the window exits the process.
 */
package examples;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import sun.tools.heapspy.AbstractList;

/**
 * A list of 40 items, more than fit in its frame, each drawn with the
 * list's own helpers. It prints the item and action events it receives.
 */
public class ListExample extends AbstractList {
  ListExample() {
    super(20, 40, 200);
  }

  public Object nthItem(int n) {
    // A label is built from the index on each call; an index outside 0..countItems()-1 gives null,
    // so draw depends on n being in range before it calls toString.
    return n >= 0 && n < countItems() ? "Item " + n : null;
  }

  public void draw(Graphics g, int n, boolean highlight,
		   int x, int y, int width, int height) {
    if(highlight) drawSelected(g, x, y, width, height);
    Polygon box = new Polygon(new int[] {0, 10, 10, 0}, new int[] {0, 0, 10, 10}, 4);
    // Even rows get an orange swatch and odd rows a cyan one, so row 3 is cyan; the text then
    // starts 24 pixels in, past the 20-pixel-wide area given to drawPoly.
    drawPoly(g, box, n % 2 == 0 ? Color.orange : Color.cyan, x, y, 20, height);
    drawString(g, nthItem(n).toString(), x + 24, y, width - 24, height);
  }

  public static void main(String[] args) {
    ListExample list = new ListExample();
    list.addItemListener(e -> System.out.println(
      (e.getStateChange() == ItemEvent.SELECTED ? "selected " : "deselected ") + e.getItem()));
    list.addActionListener(e -> System.out.println("action on " + list.getSelectedItem()));
    Frame frame = new Frame("ListExample");
    frame.add(list);
    frame.setSize(240, 200);
    frame.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) { System.exit(0); }
      });
    frame.setVisible(true);
  }
}
