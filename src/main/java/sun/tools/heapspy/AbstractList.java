package sun.tools.heapspy;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * An abstract class implementing a list.
 */
public abstract class AbstractList
extends Panel
implements ItemSelectable
{
  /** Number of items in this list. */
  int listLength;

  /** Inset for list display area in pixels. Default is 1. */
  int listInset = 1;

  /** Value of selectionIndex when nothing is selected. */
  private static final int NOTHING_SELECTED = -1;

  /**
   * Index of the selected item, or NOTHING_SELECTED (-1) if no item
   * is selected.
   */
  int selectionIndex = NOTHING_SELECTED;

  /** Id of the item events dispatched by this list. */
  static final int ITEM_STATE_CHANGED = 2009;

  /** Height of each line in pixels. */
  int itemHeight;

  /** 
   * Index of the first (topmost) visible object. */
  int firstVisible;

  /**
   * Index of the last-clicked object. Set by the mouse listener.
   * Used to synthesize double-clicks.
   */
  int lastClickedIndex = -1;

  /**
   * Minimum width of this list.
   *
   * @see #setMinWidth
   */
  int minWidth;

  /** Number of visible lines, computed in resizeScrollbar(). */
  int visibleLines;

  /**
   * Debug flag.
   */
  boolean debug = false;

  /**
   * Whether we currently have the focus or not.
   */
  boolean hasFocus = false;

  /**
   * if true, we draw a border indicating we are the focused component.
   */
  boolean indicateFocus;

  /**
   * The vertical scrollbar.
   */
  Scrollbar vbar;

  /**
   * The list canvas.
   */
  ListPanel listpanel;

  private Image offscreen;
  private Dimension offscreensize;
  private Graphics og;

  Color selectionColor;

  /** Constructor. */
  public AbstractList(int h, int length, int aminWidth) {
    this(h, length, aminWidth, true);
  }

  /** Constructor. */
  public AbstractList(int h, int length, int aminWidth, boolean indicateFocus) {
    itemHeight = h;
    listLength = length;
    minWidth = aminWidth;
    firstVisible = 0;

    ListMouseListener listener = new ListMouseListener();
    listpanel = new ListPanel(this, 
			      /* keyListener = */
			      new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
				  // Only navigation keys are handled; ordinary typed characters are ignored.
				  if(!event.isActionKey()) return;
				  int i = -1;
				  boolean call = true;
				  switch(event.getKeyCode()) {
				  case KeyEvent.VK_PAGE_UP:
				    i = Math.max(0, getSelectedIndex() 
						 - vbar.getBlockIncrement());
				    break;
				  case KeyEvent.VK_PAGE_DOWN:
				    i = Math.min(listLength-1, getSelectedIndex()
						 + vbar.getBlockIncrement());
				    break;
				  case KeyEvent.VK_HOME:
				    i = 0;
				    break;
				  case KeyEvent.VK_END:
				    i = countItems() - 1;
				    break;
				  case KeyEvent.VK_UP:
				    i = getSelectedIndex() - 1;
				    break;
				  case KeyEvent.VK_DOWN:
				    i = getSelectedIndex() + 1;
				    break;
				  default:
				    call = false;
				  }
				  // Moves that leave the list, such as UP on item 0, are dropped. Pressing a key
				  // that lands on the selected item sends DESELECTED, so the selection is toggled
				  // off.
				  if(call && i >= 0 && i < countItems()) {
				    // The key does not change the selection directly. The ItemEvent goes through
				    // processEvent to the item listener added in the constructor, which selects
				    // the item and scrolls to it.
				    dispatchEvent(new ItemEvent
						  (AbstractList.this,
						   ITEM_STATE_CHANGED,
						   new Integer(i),
						   i == selectionIndex ? 
						   ItemEvent.DESELECTED 
						   : ItemEvent.SELECTED
						   ));
				  }
				}
			      },
			      listener, // mouseListener.
			      listener  // mouseMotionListener.
			      );
    vbar = new ThinScrollBar(Scrollbar.VERTICAL, 0, 1, 0, 1);
    setLayout(new BorderLayout(2, 2));
    add("East", vbar);
    add("Center", listpanel);
    vbar.setUnitIncrement(1);
    vbar.setSize(5, vbar.getHeight()); 

    this.indicateFocus = indicateFocus;
    addMouseListener(listener);
    // Component passes an ActionEvent on to processEvent only when this mask is enabled.
    enableEvents(AWTEvent.ACTION_EVENT_MASK);
    // This listener is what turns dispatched item events into select() and makeVisible() calls.
    // Without it, keys and clicks would not change the selection.
    addItemListener(new ItemListener(){
	/* Applies the selection carried by dispatched item events
	   and scrolls the item into view. */
	public void itemStateChanged(ItemEvent e) {
	  Integer i = (Integer) e.getItem();
	  select(i.intValue(), e.getStateChange() == ItemEvent.SELECTED);
	  makeVisible(i);
	}
      });
    vbar.addAdjustmentListener(new AdjustmentListener() {
	public void adjustmentValueChanged(AdjustmentEvent e) {
	  switch(e.getAdjustmentType()) {
	  case AdjustmentEvent.UNIT_INCREMENT:
	  case AdjustmentEvent.UNIT_DECREMENT:
	  case AdjustmentEvent.TRACK:
	    setViewTop(e.getValue());
	    return;
	  case AdjustmentEvent.BLOCK_DECREMENT:
	  case AdjustmentEvent.BLOCK_INCREMENT:
	    {
	      // A block step that moved the value by only one line is widened to a whole block. For
	      // example, with firstVisible 10, value 11 and block increment 9, the new top is 10 + 9 =
	      // 19.
	      int v = e.getValue();
	      int diff = v - firstVisible;
	      if(Math.abs(diff) == 1) {
			setViewTop(firstVisible
				   + diff * e.getAdjustable()
				   .getBlockIncrement());
		return;
	      }
	      setViewTop(v);
	    }
	    return;
	  default:
	    return;
	  }
	}
      });
  } // AbstractList.
  
  /**
   * Add the specified action listener to receive focused-action
   * events from this list.
   */
  public synchronized void addActionListener(ActionListener l) {
    if (l != null) {
      actionListener = AWTEventMulticaster.add(actionListener, l);
    }
  } // addActionListener

  /**
   * Adds the specified item listener to receive item events from
   * this list.
   */
  public synchronized void addItemListener(ItemListener l) {
    if (l != null) {
      itemListener = AWTEventMulticaster.add(itemListener, l);
    }
  } // addItemListener

  /**
   * Return number of items in this list.
   */
  public int countItems() {
    return listLength;
  } // countItems 

  /** 
   * Deselect this list object.
   */
  public final void deselect(int index) {
    select(index, false);
  } // deselect

  public void doLayout() {
    super.doLayout();
    resizeScrollbar();
    // After the list shrinks, the view is moved up so that the last item sits at the bottom. The
    // top never goes below 0. It is not repainted here; the caller repaints.
    if(getViewBottom() > listLength) // List had shrunk.
      setViewTop(Math.max(listLength - visibleLines, 0), false);
  } // doLayout

  /**
   * Draw the nth object in the cell whose upper left corner is at
   * (x, y) and whose size is width x height.
   * @param g the graphics.
   * @param n the index of the object in this list.
   * @param highlight true if the object is selected.
   */
  public abstract void draw(Graphics g, int n, boolean highlight, 
			    int x, int y, int width, int height);

  /** Draw a polygon centered in the cell at (x, y). */
  public void drawPoly
    (Graphics g, Polygon poly, Color color, int x, int y, int width, int height) {
    // The polygon is moved into the cell, drawn, and then moved back, so the caller's Polygon ends
    // up unchanged. Centering uses itemHeight, not the height parameter.
    x += (width - polygonWidth(poly))/2;
    y += (itemHeight - polygonHeight(poly))/2;
    // A polygon wider or taller than its cell would start at a negative position and is rejected.
    if(x<0 || y<0) throw new IllegalArgumentException
		     ("X or y is bad: " + x + ", " + y);
    movePolygon(poly, x, y);
    if(color != null) {
      g.setColor(color);
      g.fillPolygon(poly);
    }
    g.setColor(Color.black);
    g.drawPolygon(poly);
    g.setColor(getListForeground());
    movePolygon(poly, -x, -y);
  } // drawPoly

  /**
   * Draw this object with selected state.
   */
  public void drawSelected(Graphics g, int x, int y, int width, int height)
  {
    g.setColor(getListSelectground());
    g.fillRect(x, y, width, height);
    g.setColor(getListForeground());
  } // drawSelected

  /** Draw a string vertically centered in the cell at (x, y). */
  public void drawString
    (Graphics g, String s, int x, int y, int width, int height) {
    FontMetrics fm = g.getFontMetrics(g.getFont());
    int fmh = fm.getHeight();
    g.drawString
      (s, x, 
       y 
       + fm.getAscent() + fm.getLeading()/2
       + (itemHeight - fmh)/2
       );
  } // drawString 

  protected void flushGraphicsCache() {
    if (offscreen != null) {
      og.dispose();
      offscreen.flush();
      offscreen = null;
    }
  } // flushGraphicsCache

  /**
   * Return the background color of this list.
   * This is equivalent to calling the same method of listpanel.
   */
  public Color getListBackground() {
    return listpanel.getBackground();
  } // getListBackground

  /**
   * Return the foreground color of this list.
   * This is equivalent to calling the same method of listpanel.
   */
  public Color getListForeground() {
    return listpanel.getForeground();
  } // getListForeground

  /**
   * Return the selection color of this list.
   */
  public Color getListSelectground() {
    if(selectionColor == null) {
      // When no selection colour has been set, it is derived from the panel's background on first
      // use and then kept.
      selectionColor = getBackground().darker();
    }
    return selectionColor;
  } // getListSelectground

  /** The preferred width is at least minWidth. */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    d.width = Math.max(d.width, minWidth);
    return d;
  } // getPreferredSize

  /**
   * Return the number of visible lines.
   */
  public int getRows() {
    return visibleLines;
  } // getRows

  /**
   * Return index of the selected item, or -1 if no item(object) is 
   * selected.
   *
   * @return the selected item 
   */
  public synchronized int getSelectedIndex() {
    return selectionIndex;
  } // getSelectedIndex

  /** Return the selected object. If no object is selected, return 
      null. */
  public synchronized Object getSelectedItem() {
    return nthItem(getSelectedIndex());
  } // getSelectedItem

  /**
   * Return the selected items or null if no items are selected.
   */
  public Object[] getSelectedObjects() {
    // Only one selection exists, so the array has at most one element.
    if(getSelectedIndex() < 0) return null;
    Object os[] = new Object[1];
    os[0] = getSelectedItem();
    return os;
  } // getSelectedObjects

  /** Return the highest-numbered line that is currently visible. */
  public int getViewBottom() {
    return firstVisible + visibleLines - 1;
  } // getViewBottom

  /** Return the center index of visible objects. */
  public int getViewCenter() {
    return firstVisible + visibleLines / 2;
  } // getViewCenter

  /** Return the lowest-numbered object that is currently visible. */
  public int getViewTop() {
    return firstVisible;
  } // getViewTop

  /**
   * Return true if (x, y) should be regarded as the 'action area'.
   * By default the entire list is action area.
   */
  public boolean inActionArea(int x, int y) {
    return true;
  } // inActionArea

  /**
   * Return true if (x, y) should be regarded as the 'selection area'.
   * By default the entire list is selection area.
   */
  public boolean inSelectionArea(int x, int y) {
    return true;
  } // inSelectionArea

  public boolean isDoubleBuffered() {
    return true;
  }

  public boolean isFocusTraversable() {
    return true;
  } // isFocusTraversable


  /**
   * Make the line of the passed-in index visible by changing the
   * firstVisible variable, if necessary.
   * 
   * @param i index of the nth object.
   */
  public void makeVisible(int i)
  {
    if(i < 0 || i >= countItems()) return;
    if(i < firstVisible) {
      setViewTop(i);
    } else if (i > getViewBottom()) {
      setViewTop(i - visibleLines + 1);
    }
  } // makeVisible

  /**
   * Move the polygon by the specified distance.
   */
  public static void movePolygon(Polygon poly, int dx, int dy) {
    for(int i = 0; i < poly.npoints; i++) {
      poly.xpoints[i] += dx;
      poly.ypoints[i] += dy;
    }
  }

  /**
   * Return the nth item in the list if 0 <= n < length.
   * Return null if n is out of the list.
   */
  public abstract Object nthItem(int n);

  /**
   * Paint the lines beginningLine through lastLine. The panel is
   * prepared by paintPanel(), each line is drawn by draw() into an
   * offscreen image, and the image is then copied onto the screen.
   *
   * @param g graphics for list-panel.
   * @param beginningLine the nth index of starting point of paint.
   * @param lastLine the nth index of ending point of paint.
   * @throws IllegalArgumentException if an index is negative or
   *         beyond the visible lines.
   */
  public void paintLines(Graphics g, int beginningLine, int lastLine) {

    // Indexes are absolute list positions. Anything at or past firstVisible + visibleLines is
    // below the panel and is rejected. For example, with firstVisible 10 and 7 visible lines, the
    // limit is 17.
    int viewEnd = firstVisible + visibleLines;
    if(beginningLine < 0 || lastLine < 0
       || beginningLine >= viewEnd || lastLine >= viewEnd
       )
      throw new IllegalArgumentException
	("indexes are bad: start = " + beginningLine + ", end = " + lastLine);

    int height = listpanel.getHeight();
    int width = listpanel.getWidth();
    if(width <= 0 || height <= 0) return;
    // Nothing to paint until the panel has a size.
    if(offscreen == null 
       || width != offscreensize.width
       || height != offscreensize.height
       ) {
      flushGraphicsCache();
      offscreen = listpanel.createImage(width, height);
      offscreensize = new Dimension(width, height);
      og = offscreen.getGraphics();
      og.setFont(g.getFont());
    }
    // Copying the caller's clip keeps paintPanel from clearing outside the region being repainted.
    og.setClip(g.getClip());

    paintPanel(og, listpanel, beginningLine, lastLine);

    // Lines past the end of the list are not drawn. They keep only the background cleared by
    // paintPanel.
    int lastLineThis = Math.min(lastLine, listLength - 1);
    int w_inset_2 = width - listInset * 2;
    for(int i = beginningLine; i <= lastLineThis; i++) {
      // Each line lies itemHeight pixels below the previous one, offset by the inset. For example,
      // line 12 with firstVisible 10, itemHeight 16 and inset 1 starts at y = 33.
      int y = (i - firstVisible) * itemHeight + listInset;
      int h = Math.min(itemHeight, height - y - 1);
      // Keep the last line within the panel height.
      if(g.hitClip(listInset, y, w_inset_2, h)) {
      // draw() works in cell-local coordinates with the origin at the cell's corner. The
      // translation must be undone after each line, or the next line would be offset twice.
      og.translate(listInset, y);
      og.setClip(0, 0, w_inset_2, h);
      draw(og, i, i == selectionIndex, 0, 0, w_inset_2, h);
      og.translate(- listInset, - y);
      }
    } // for(y.
    // The whole image is copied, including lines outside the clip, which keep their earlier
    // content.
    g.drawImage(offscreen, 0, 0, null);
  } // paintLines

  /**
   * Paint the list panel before the lines are drawn.
   * This method is called for preparation by paintLines().
   *
   * @param g graphics for list-panel.
   * @param panel the panel to draw this list.
   * @param firstLine the nth index of starting point of paint.
   * @param lastLine the nth index of ending point of paint.
   */
  public void paintPanel(Graphics g, Component panel, int firstLine, int lastLine) {
    int h = listpanel.getHeight();
    int w = listpanel.getWidth();
    // Only the band from firstLine to lastLine is cleared; the 3D border is always drawn around
    // the whole panel.
    int y1 = (firstLine - firstVisible) * itemHeight;
    int y2 = (lastLine - firstLine + 1) * itemHeight + listInset;
    g.clearRect(0, y1, w, y2);  // clear background.
    g.draw3DRect(0, 0, w - 1, h - 1, false);
    g.setColor(getListForeground());
  } // paintPanel

  protected String paramString() {
    return super.paramString() + ",selected=" + getSelectedIndex();
  } // paramString

  /** Return the height of the graphics of polygon. */
  public static int polygonHeight(Polygon poly) {
    int largest = Integer.MIN_VALUE;
    int smallest = Integer.MAX_VALUE;
    for(int i = 0; i < poly.npoints; i++) {
      int localy = poly.ypoints[i];
      if(localy > largest) largest = localy;
      if(localy < smallest) smallest = localy;
    }
    return largest - smallest;
  }

  /** Return the width of the graphics of polygon. */
  public static int polygonWidth(Polygon poly) {
    int largest = Integer.MIN_VALUE;
    int smallest = Integer.MAX_VALUE;
    for(int i = 0; i < poly.npoints; i++) {
      int localx = poly.xpoints[i];
      if(localx > largest) largest = localx;
      if(localx < smallest) smallest = localx;
    }
    return largest - smallest;
  }

  /**
   * Processes action events occurring on this object by
   * dispatching them to any registered ActionListener objects.
   */
  protected void processActionEvent(ActionEvent e) {
    if (actionListener != null) {
      actionListener.actionPerformed(e);
    }
  } // processActionEvent

  /**
   * Processes events on this Abstractlist. If the event is a 
   * ItemEvent or an ActionEvent, it invokes the matching process
   * method. Otherwise, it calls its superclass's
   * processEvent method.
   * @param e the event
   */
  protected void processEvent(AWTEvent e) {
    if (e instanceof ItemEvent) {
      processItemEvent((ItemEvent)e);
    } else if (e instanceof ActionEvent) {
      processActionEvent((ActionEvent)e);
    } else {
      super.processEvent(e);
    }
  } // processEvent

  /**
   * Processes item events occurring on this Abstractlist by
   * dispatching them to any registered ItemListener objects.
   * @param e the item event
   */
  protected void processItemEvent(ItemEvent e) {
    if (itemListener != null) {
      itemListener.itemStateChanged(e);
    }
  } // processItemEvent

  /**
   * Remove the specified action listener so it no longer receives
   * focused-action events from this list.
   */
  public synchronized void removeActionListener(ActionListener l) {
    if (l != null) {
      actionListener = AWTEventMulticaster.remove(actionListener, l);
    }
  } // removeActionListener

  /**
   * Removes the specified item listener so it no longer receives
   * item events from this list
   */
  public synchronized void removeItemListener(ItemListener l) {
    if (l != null) {
      itemListener = AWTEventMulticaster.remove(itemListener, l);
    }
  } // removeItemListener

  /**
   * Repaint only the ith line.
   */
  public final void repaintLine(int i) {
    repaintLines(i, i);
  } // repaintLine

  /**
   * Repaint the visible part of the area corresponding to the ith
   * through jth objects.
   */
  public synchronized void repaintLines(int i, int j) {
    int bottom = getViewBottom();
    if(i > j || i > bottom || j < firstVisible) return;
    i = Math.max(i, firstVisible);
    j = Math.min(j, bottom);
    // The repaint area is clamped to the visible lines. For example, repainting lines 5 to 30 with
    // lines 10 to 16 visible repaints only 10 to 16.
    int y = (i - firstVisible) * itemHeight + listInset;
    int w = listpanel.getWidth() - listInset * 2;
    int h = (j - i + 1) * itemHeight;
    listpanel.repaint(listInset, y, w, h);
  } // repaintLines

  /**
   * Resize the scrollbar according to the size of this list
   */
  protected void resizeScrollbar() {
    int h = getHeight();
    if(getWidth() <= 0 || h <= 0) return;
    // The division is done on ints before ceil, so ceil gets a whole number. The +1 counts a
    // partly visible last line. For example, height 100, inset 1 and itemHeight 16 give 98 / 16 =
    // 6, plus 1 = 7 lines.
    visibleLines = (int) Math.ceil((h - listInset * 2) / itemHeight) + 1;
    // The scrollbar value is pulled back when the list has become shorter than the current
    // position allows.
    int maxTop = Math.max(0, listLength - visibleLines);
    vbar.setValues
      (/*value = */Math.min(vbar.getValue(), maxTop),
       visibleLines, 0, listLength);
    // One page step keeps one line of overlap with the previous page.
    vbar.setBlockIncrement(visibleLines - 1);
    // The scrollbar is disabled when every item fits on screen.
    vbar.setEnabled(listLength > visibleLines);
  } // resizeScrollbar

  /** 
   * Select this list object.
   * 
   * @param index index of nth object.
   */
  public final void select(int index)
  {
    select(index, true);
  } // select

  /** 
   * Select or deselect this list object.
   * 
   * @param index index of nth object.
   * @param selected true if set the specified object selected.
   */
  public synchronized void select(int index, boolean selected) 
  {
    // Out-of-range indexes are ignored, whether selecting or deselecting.
    if(index < 0 || index >= listLength) {
      return;
    }
    if(selected) {
      int oldIndex = selectionIndex;
      selectionIndex = index;
      // Both the newly selected line and the old one are repainted, so the old highlight is
      // removed.
      if(selectionIndex != oldIndex) {
	repaintLine(selectionIndex);
	if(oldIndex >= 0 && oldIndex < listLength)
	  repaintLine(oldIndex);
      }
    } else {
      // Deselecting an index that is not selected does nothing.
      if(index >= 0 && selectionIndex == index) {
	selectionIndex = NOTHING_SELECTED; // -1 shows nothing is selected.
	repaintLine(index);
      }
    }
  } // select

  /**
   * Sets the background color of this list.
   */
  public void setListBackground(Color c) {
    listpanel.setBackground(c);
  } // setListBackground

  /**
   * Sets the foreground color of this list.
   */
  public void setListForeground(Color c) {
    listpanel.setForeground(c);
  } // setListForeground

  /**
   * Change the length of list.
   * The list is re-layouted after changing.
   */
  public synchronized void setListLength(int newLength)
  {
    if(newLength < 0) return;
    // Setting the same length still repaints the visible lines, so content changes of equal length
    // are shown.
    if(listLength == newLength)// Just repaint list-area.
      repaintLines(firstVisible, getViewBottom());
    else {
      listLength = newLength;
      // A new length needs a fresh layout, so that the scrollbar range and the view top are
      // recomputed.
      doLayout();
      repaintLines(firstVisible, getViewBottom());
    }
  } // setListLength

  /**
   * Set the selection color of this list.
   */
  public void setListSelectground(Color c) {
    selectionColor = c;
  } // setListSelectground

  /**
   * Sets the minWidth, widening this list if it is narrower.
   * @param aminWidth new minWidth value.
   * @see #minWidth
   */
  public void setMinWidth(int aminWidth) {
    minWidth = aminWidth;
    if(aminWidth > getWidth()) 
      setSize(aminWidth, getHeight());
  } // setMinWidth

  /** Set the current center of display area to index i. */
  public void setViewCenter(int i) {
    setViewTop(i - visibleLines / 2);
  }

  /** Set the top of display area to index i. */
  public final void setViewTop(int i) {
    setViewTop(i, true);
  } // setViewTop

  /** 
   * Set the top of display area to index i.
   */
  public synchronized void setViewTop(int i, boolean repaint) {
    // The current top is ignored; nothing else returns early. Negative values are clamped to 0,
    // larger ones to the end. For example, 50 items and 7 visible lines allow a top of at most 44.
    if(i == firstVisible) return; // The value is not changed.
    i = Math.min(Math.max(0, i), Math.max(0, listLength  - visibleLines + 1));
    firstVisible = i;
    // Keeps the scrollbar thumb in step with firstVisible. This is also reached when the change
    // came from the scrollbar itself.
    vbar.setValue(firstVisible);
    // Repaint later, so that continuous invocations are collected.
    if(repaint) listpanel.repaint();
  } // setViewTop

  /** Does not clear the background; painting is done by the list panel. */
  public synchronized void update(Graphics g) {
    if (indicateFocus) {
      Color col = g.getColor();
      g.setColor(Color.black);
      g.setColor(col);
    }
  } // update

  /** 
   * Convert y value [0, itemHeight * visibleLines] to the object
   * index that is currently visible.
   * The result is not clamped to the list.
   */
  protected int y2index(int y)
  {
    // Integer division rounds toward zero, so y from -15 to -1 maps to firstVisible, not to the
    // line above it.
    return firstVisible + y / itemHeight;
  } // y2index

  /** Registered ActionListeners. */
  transient ActionListener actionListener;

  /**
   * Registered ItemListeners.
   */
  transient ItemListener itemListener;

  class ListMouseListener extends MouseAdapter implements MouseMotionListener {

    public void mouseDragged(MouseEvent event) {
      updateForMouse(event, false);
    }
    
    // Do nothing.
    public void mouseMoved(MouseEvent event) {
    }
    
    public void mousePressed(MouseEvent event) {
      // Focus goes to the inner list panel, which holds the key listener.
      if(! hasFocus)
	listpanel.requestFocus();
      updateForMouse(event, true);
    }
    
    /* Dispatch item and action events for a press or drag at the
     * mouse position. */
    void updateForMouse(MouseEvent event, boolean currentlyPressed) {
      int y = event.getY();
      // Clicks below the last item map past listLength and are ignored by the check that follows.
      int index = y2index(y);
      if (index < 0 || index >= listLength) 
	return;
      
      // A second press on the same item within one click sequence counts as a double-click.
      // lastClickedIndex is reset so that a third click starts a new pair.
      if (currentlyPressed 
	  && event.getClickCount() > 1 
	  && index == lastClickedIndex) {
	/* Double-click is synthesized. */
	lastClickedIndex = -1;
	// A double-click selects the item if it is not already selected, then fires an action event.
	if (index != selectionIndex && inSelectionArea(event.getX(), y)) {
	  dispatchEvent
	    (new ItemEvent(AbstractList.this, 
			   ITEM_STATE_CHANGED, 
			   new Integer(index), 
			   ItemEvent.SELECTED));
	}
	
	if(inActionArea(event.getX(), y))
	  dispatchEvent
	    (new ActionEvent(AbstractList.this, ActionEvent.ACTION_PERFORMED, null));
      } else {
	int oldIndex = selectionIndex;
	lastClickedIndex = index;
	if (currentlyPressed) {
	  if(inSelectionArea(event.getX(), y))
	    dispatchEvent(new ItemEvent
			  (AbstractList.this, 
			   ITEM_STATE_CHANGED, 
			   new Integer(index), 
			   index != oldIndex ?
			   ItemEvent.SELECTED : ItemEvent.DESELECTED
			   ));
	} else {
	  // Dragging only moves the selection to a new item; it never deselects.
	  if(index != oldIndex
	     && inSelectionArea(event.getX(), y))
	    dispatchEvent
	      (new ItemEvent
	       (AbstractList.this,
		ITEM_STATE_CHANGED, 
		new Integer(index), 
		ItemEvent.SELECTED));
	}
      }
    }
  }

}
