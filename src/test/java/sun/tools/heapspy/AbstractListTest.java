/*
 * Tests an AbstractList subclass shown in a real Frame by sending mouse, key and scrollbar events
 * straight to the list's own panel and scrollbar, so the listeners the list installed handle them.
 * Item and action listeners log each selection change and each action into events, and TestList
 * logs every line its draw is asked for. Each test then compares those logs with the view and
 * selection the list reports.
 */
package sun.tools.heapspy;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The list's jobs, driven through the listeners that the list itself installs. */
class AbstractListTest {
  /**
   * Line height in pixels handed to the list; press uses it to turn a line number into a y
   * coordinate.
   */
  static final int H = 20;
  Frame frame;
  TestList list;
  /**
   * Entries are "+n" when item n is selected, "-n" when it is deselected, and "action" for each
   * action event.
   */
  List<String> events = new ArrayList<>();

  /** Draws each line in a colour of its own and records which lines it drew. */
  class TestList extends AbstractList {
    /**
     * Copy-on-write because paints of the shown frame can add to it from the event thread while a
     * test reads it.
     */
    List<Integer> drawn = new CopyOnWriteArrayList<>();
    TestList(int n) { super(H, n, 0); }
    /**
     * Returns null outside 0 to countItems() - 1.
     */
    public Object nthItem(int n) { return n >= 0 && n < countItems() ? "item" + n : null; }
    public void draw(Graphics g, int n, boolean highlight, int x, int y, int w, int h) {
      drawn.add(n);
      if(highlight) drawSelected(g, x, y, w, h);
    }
  }

  @BeforeEach
  void setUp() {
    list = new TestList(50);
    list.addItemListener(e -> events.add((e.getStateChange() == e.SELECTED ? "+" : "-") + e.getItem()));
    list.addActionListener(e -> events.add("action"));
    frame = new Frame();
    frame.add(list);
    frame.setSize(200, 200);              // no pack(): its size would reach the window later
    frame.setVisible(true);
    frame.validate();
  }

  /** Waits up to five seconds for the list panel to get the focus. */
  void focus() throws InterruptedException {
    // The focus arrives asynchronously, so the request is repeated every 100 ms until the panel's
    // focus listener sets hasFocus.
    for(int i = 0; i < 50 && !list.hasFocus; i++) {
      list.listpanel.requestFocus();
      Thread.sleep(100);
    }
    assertTrue(list.hasFocus);
  }

  @AfterEach
  void tearDown() { frame.dispose(); }

  void press(int line, int clicks) {
    list.listpanel.dispatchEvent(new MouseEvent(list.listpanel, MouseEvent.MOUSE_PRESSED, 0, 0,
      5, (line - list.getViewTop()) * H + 5, clicks, false, MouseEvent.BUTTON1));
  }

  void key(int code) {
    list.listpanel.dispatchEvent(new KeyEvent(list.listpanel, KeyEvent.KEY_PRESSED, 0, 0,
      code, KeyEvent.CHAR_UNDEFINED));
  }

  void scroll(int type, int value) {
    list.vbar.dispatchEvent(new AdjustmentEvent(list.vbar,
      AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value));
  }

  @Test
  void paintsVisibleLinesWithSelectionHighlighted() {
    list.setListSelectground(Color.red);
    list.select(1);
    BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    // update paints straight to the image without clearing it, so only what paintLines draws
    // appears.
    list.listpanel.update(img.getGraphics());
    assertTrue(list.drawn.contains(list.getViewTop()));
    assertTrue(list.drawn.contains(list.getViewBottom()));
    assertTrue(list.drawn.stream().allMatch(n -> n >= list.getViewTop() && n <= list.getViewBottom()));
    // y = H + 5 = 25 lies in row 1, the selected line, so it carries the red selection colour; y =
    // 5 lies in unselected row 0.
    assertEquals(Color.red.getRGB(), img.getRGB(20, H + 5));
    assertNotEquals(Color.red.getRGB(), img.getRGB(20, 5));
    assertThrows(IllegalArgumentException.class,
		 () -> list.paintLines(img.getGraphics(), 0, list.getViewBottom() + 1));
  }

  @Test
  void mousePressTogglesDragMovesDoubleClickActs() {
    press(2, 1);
    press(2, 1);
    list.listpanel.dispatchEvent(new MouseEvent(list.listpanel, MouseEvent.MOUSE_DRAGGED, 0, 0,
      5, 4 * H + 5, 0, false));
    press(4, 1);
    press(5, 1);
    // A second click on the selected line fires an action and leaves the selection as it is.
    press(5, 2);
    // Each single press toggles its line, and moving the selection to a new line logs only the new
    // line's select event.
    assertEquals(List.of("+2", "-2", "+4", "-4", "+5", "action"), events);
    assertEquals(5, list.getSelectedIndex());
    assertEquals("item5", list.getSelectedObjects()[0]);
  }

  @Test
  void keysMoveSelectionAndScrollIntoView() throws InterruptedException {
    focus();
    key(KeyEvent.VK_UP);                  // nothing selected: -2 is past the top, dropped
    key(KeyEvent.VK_HOME);
    key(KeyEvent.VK_UP);                  // past the top, dropped
    key(KeyEvent.VK_DOWN);
    key(KeyEvent.VK_PAGE_DOWN);
    // The page keys move the selection by the scrollbar's block increment.
    int block = list.vbar.getBlockIncrement();
    assertEquals(1 + block, list.getSelectedIndex());
    key(KeyEvent.VK_END);
    key(KeyEvent.VK_DOWN);                // past the end, dropped
    assertTrue(list.getViewBottom() >= 49);
    key(KeyEvent.VK_PAGE_UP);
    key(KeyEvent.VK_HOME);
    key(KeyEvent.VK_HOME);                // the selected item: deselected
    // HOME and DOWN give +0 and +1; PAGE_DOWN, END, PAGE_UP and the two HOME presses give the
    // rest.
    assertEquals(List.of("+0", "+1", "+" + (1 + block), "+49", "+" + (49 - block), "+0", "-0"),
		 events);
    assertEquals(0, list.getViewTop());
    assertEquals(-1, list.getSelectedIndex());
  }

  @Test
  void scrollbarMovesTheView() {
    scroll(AdjustmentEvent.TRACK, 10);
    assertEquals(10, list.getViewTop());
    scroll(AdjustmentEvent.BLOCK_INCREMENT, 11);          // one line only: widened to a block
    assertEquals(10 + list.vbar.getBlockIncrement(), list.getViewTop());
    scroll(AdjustmentEvent.BLOCK_DECREMENT, 3);
    assertEquals(3, list.getViewTop());
    list.setViewCenter(30);
    assertEquals(30, list.getViewCenter());
    // With 10 rows, centring on 30 puts the view top, and so the scrollbar value, at 30 - 10 / 2 =
    // 25.
    assertEquals(30 - list.getRows() / 2, list.vbar.getValue());
    list.makeVisible(2);
    assertEquals(2, list.getViewTop());
    list.setViewCenter(1);                // a negative top is clamped to 0
    assertEquals(0, list.getViewTop());
  }

  @Test
  void contentLengthAndSizeRelayout() {
    assertEquals(10, list.getRows());
    assertTrue(list.vbar.isEnabled());
    list.setViewTop(40);
    list.setListLength(5);                // shrank: the view moves up
    // Five items fit in the 10 rows, so the top returns to 0 and the scrollbar is disabled.
    assertEquals(0, list.getViewTop());
    assertFalse(list.vbar.isEnabled());
    list.select(7);                       // past the end: ignored
    assertEquals(-1, list.getSelectedIndex());
    assertNull(list.getSelectedObjects());
    list.setMinWidth(500);
    assertEquals(500, list.getWidth());
    assertTrue(list.getPreferredSize().width >= 500);
    // The list's scrollbar is a ThinScrollBar, so its preferred width is held to THICKNESS.
    assertTrue(list.vbar.getPreferredSize().width <= ThinScrollBar.THICKNESS);
  }
}
