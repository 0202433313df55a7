/*
 * Keeps an ordered list of named groups and their colors, shows it in a JList, and pushes every
 * change to the data model through updateStageColors, which also drops any group the model does
 * not know. Groups are added by dropping a group name on the list or by setGroupColors. They are
 * reordered with the up and down buttons or by dragging inside the list, and recolored through a
 * modal chooser opened from the popup menu or by a double-click. colorGroups and colorGroupNames
 * are parallel vectors kept in the same order. selectedGroup is set by the list selection listener
 * and read by the popup, the buttons and drag start. The drag fields are written by the drag and
 * drop callbacks and read by the cell renderer to draw a black separator at dropIndex.
 */
package smg.VisualWho.View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import smg.VisualWho.Model.VisualWhoDataModel;

/**
* A panel for maintaining groups of people with similar colors
*/
public class GroupColorPanel extends javax.swing.JPanel 
			implements ActionListener, MouseListener, DropTargetListener, DragGestureListener, DragSourceListener {

  // data model
  private VisualWhoDataModel vwd;
  
   // the groups and their names
  private java.util.Vector colorGroups = new java.util.Vector(20);
  /**
   * Holds the name of the group at the same index in colorGroups, so drop() can test and locate
   * groups by name alone.
   */
  private java.util.Vector colorGroupNames = new java.util.Vector(20);
  
  // holder for the currently selected group
  private ColorGroup selectedGroup;
  
  /**
   * Registered on the list, so drops over the list arrive in drop().
   */
  DropTarget dropTarget;
  
  /**
   * Starts drags whose data is the selected group's name as a plain string.
   */
  DragSource dragSource;
  
  // a helper for editing colors
  private final JColorChooser colorChooser = new JColorChooser();
  /**
   * Modal chooser dialog built in initComponents; its OK action writes the chosen color into
   * selectedGroup.
   */
  private JDialog colorDialog;
  /**
   * Holds the "Choose color" and "Remove color" items; showPopup opens it only when a group is
   * selected.
   */
  private JPopupMenu popup;
  
  /**
   * Starts true; each "showcolor" action flips it and passes it to the model.
   */
  private boolean showAllMembers = true;   // to show all the members of the color group
  
  /**
   * Read by the cell renderer for every row; set while a drag is over the list and cleared on exit
   * or drop.
   */
  private boolean drawPositionSeparator = false; // whether to draw the position separator on a drag
  /**
   * Set when a drag starts from this list, so the drag handlers can hide the separator when there
   * is nothing to reorder.
   */
  boolean draggingColorGroup = false; // whether we're dragging
  /**
   * Gap index where a drop lands: k means above row k, and the list size means below the last row.
   * It is -1 for an empty list, which addGroupColor treats as append.
   */
  int dropIndex = -1; // the drop index
  
  /**
   * Called on both press and release, because platforms differ on which of the two events is the
   * popup trigger.
   */
  private void showPopup(MouseEvent e) {
    if(e.isPopupTrigger() && (selectedGroup!=null)) {
    	// show popup menu
    	popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }
  
  /**
   * Handles the up and down buttons, the toggle and both popup items. "color" and "remove" come
   * only from the popup, which is shown only when selectedGroup is set.
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals("color")) {
      // change color
      colorChooser.setColor(selectedGroup.color);
      // The dialog is modal, so this blocks until it closes; a new color is applied only by its OK
      // listener.
      colorDialog.setVisible(true);
    } else if(e.getActionCommand().equals("remove")) {
      // remove color group
      colorGroups.remove(selectedGroup);
      // Removes the name as well so the two vectors stay aligned index for index.
      colorGroupNames.remove(selectedGroup.name);
      // Rebuilds the list model from the vector so the removed row disappears.
      colorGroupList.setListData(colorGroups);
      updateStageColors();
    } else if(e.getActionCommand().equals("up")) {
      // move the color group up
      moveGroupUp(selectedGroup);
    } else if(e.getActionCommand().equals("down")) {
      // move the color group down
      moveGroupDown(selectedGroup);
    } else if(e.getActionCommand().equals("showcolor")) {
      // toggle whether all members of the groups are shown
      showAllMembers = !showAllMembers;
      vwd.setShowAllMembers(showAllMembers);
    }
  }
  
  /**
   * Selects the row under the pointer before the popup check, so the menu acts on the row that was
   * right-clicked.
   */
  public void mousePressed(MouseEvent e) {
    int x = colorGroupList.locationToIndex(e.getPoint());
    if(x==-1) {
      selectedGroup = null;
      colorGroupList.clearSelection();
    } else {
      // Fires the selection listener, which sets selectedGroup before showPopup reads it.
      colorGroupList.setSelectedIndex(x);
    }
    showPopup(e);
  }
  
  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }
  
  public void mouseEntered(MouseEvent e) { }
  /**
   * A double-click on a row opens the color chooser. It relies on the mousePressed of the same
   * click having already set selectedGroup.
   */
  public void mouseClicked(MouseEvent e) { 
    int x = colorGroupList.locationToIndex(e.getPoint());
    if(x==-1) {
      selectedGroup = null;
      colorGroupList.clearSelection();
    } else {
      if(e.getClickCount()==2) {
        // change color
        colorChooser.setColor(selectedGroup.color);
        colorDialog.setVisible(true);
      }
    }
  }
  public void mouseExited(MouseEvent e) { }
  
  /**
   * initComponents must run first because the renderer, listeners, drag recognizer and drop target
   * are all attached to the list it creates.
   */
  public GroupColorPanel() {
    initComponents();
    
    colorGroupList.setCellRenderer(new ColorGroupCellRenderer(this));
    colorGroupList.addMouseListener(this);
    colorGroupList.addListSelectionListener(new ColorGroupListSelectionListener());
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(colorGroupList, java.awt.dnd.DnDConstants.ACTION_MOVE, this);
    dropTarget = new DropTarget(colorGroupList, this);
  }
  
  /**
   * Pushes the current groups at once. Groups added while no model was set were not checked until
   * now, and those the model lacks are removed here.
   */
  public void setVisualWhoDataModel(VisualWhoDataModel vwd) {
    this.vwd = vwd;
    updateStageColors();
  }
  
  /**
  * Add a group color.  This is convenience method where one gives a name, hue, saturation, brightness and
  * the list position (-1 appends)
  */
  private void addGroupColor(String groupName, float hue, float saturation, float brightness, int index) {
    // Inserts into both vectors at the same index, so their alignment holds. An index of -1
    // appends.
    ColorGroup group = new ColorGroup();
    group.name = groupName;
    // getHSBColor takes each component as a fraction from 0 to 1.
    group.color = Color.getHSBColor(hue, saturation, brightness);
    if(index>-1) {
      colorGroups.insertElementAt(group, index);
      colorGroupNames.insertElementAt(groupName, index);
    } else {
      colorGroups.addElement(group);
      colorGroupNames.addElement(groupName);
    }
    colorGroupList.setListData(colorGroups);
    updateStageColors();
  }
  
  /**
  * Get the group colors
  */
  public ColorGroup[] getGroupColors() {
    // Returns the groups in list order.
    return (ColorGroup[]) colorGroups.toArray(new ColorGroup[]{});
  }
  
  /**
  * Clear all the group colors
  */
 public void clearGroupColors() {
    // Replaces the vectors and rebuilds the list model from the new, empty one.
    colorGroups = new java.util.Vector();
    colorGroupNames= new java.util.Vector();
    colorGroupList.setListData(colorGroups);
    updateStageColors();
  }
 
  /**
  * Set the group colors; remove any other colorGroups 
  */
 public void setGroupColors(Vector v) {
  // Each entry is "name: hue, saturation, brightness", with hue in degrees and the other two in
  // percent. For example, "Staff: 240, 50, 100" gives hue 240/360 ≈ 0.667, saturation 0.5 and
  // brightness 1.0. Entries with no colon, or with the colon first, are skipped. Entries with a
  // value that is not an integer throw NumberFormatException.
  clearGroupColors();
  for(Iterator it = v.iterator(); it.hasNext();) {
    String s = (String) it.next();
    int i = s.indexOf(':');
    if(i>0) {
      // The name is the text before the colon, untrimmed.
      String g = s.substring(0, i);
      Vector hsb = new Vector();
      readMembers(s.substring(i+1,s.length()), hsb);
      // Anything other than exactly three values is reported and skipped.
      if(hsb.size()==3) {
      float h = Integer.parseInt((String)hsb.elementAt(0))/360.0f;
      float sat = Integer.parseInt( (String) hsb.elementAt(1))/100.0f;
      float bri = Integer.parseInt((String) hsb.elementAt(2))/100.0f;
      addGroupColor(g, h, sat, bri, -1);
      } else {
        System.err.println("Bad group color specification: " + s);
      }
    }
  }
 }
  
   /**
    * Splits on commas recursively and trims each piece: "240, 50,100" becomes "240", "50", "100".
    * An empty or blank piece adds nothing.
    */
   private void readMembers(String members, Vector colorfloats) {
    if(members==null || colorfloats==null) return;
    // make a collection of the strings between the commas
    int i = members.indexOf(',');
    // Each call splits off the first piece, so the recursion depth equals the number of commas.
    if(i>=0) {
      readMembers(members.substring(0,i), colorfloats);
      readMembers(members.substring(i+1, members.length()), colorfloats);
    } else if(members.trim().length()>0) {
      colorfloats.add(members.trim());
    }
  }
  
  /**
  * Update the stage by sending the group colors to the Data Model object
  */
  public void updateStageColors() {
    // update the group colors in the data model
    if(vwd!=null) {
      // Clears the model's colors, then sets each listed group again.
      vwd.resetGroupColors();
      // Iterates over a snapshot, from the last group to the first, so removing unknown groups
      // from the vector does not disturb the loop.
      ColorGroup[] theseGroups = (ColorGroup[]) colorGroups.toArray(new ColorGroup[colorGroups.size()]);
      for(int i=theseGroups.length-1; i>=0; i--) {
        if(vwd.groupExists(theseGroups[i].name)) {
          vwd.setGroupColor(theseGroups[i].name, theseGroups[i].color);
        } else {
          // the data model does not know about this color
          // ** REMOVE IT FROM THE LIST ** //
          colorGroups.remove(theseGroups[i]);
          colorGroupNames.remove(theseGroups[i].name);
          colorGroupList.setListData(colorGroups);
        }
      }
    }
  }
  
  /**
  * Move given color group up in the sequence
  */
  public void moveGroupUp(ColorGroup g) {
    // A null group is ignored. The check i>0 excludes the top row and a group that is not in the
    // list.
    if(g!=null) {
    	int i = colorGroups.indexOf(g);
    	if(i>0 && i<colorGroups.size()) {
    		colorGroups.removeElementAt(i);
    		// Moves the group by removing it and reinserting it one place higher, then does the
    		// same in colorGroupNames so the vectors stay aligned.
    		colorGroups.add(i-1, g);
        colorGroupNames.removeElementAt(i);
        colorGroupNames.add(i-1, g.name);
    		colorGroupList.setListData(colorGroups);
        colorGroupList.setSelectedIndex(i-1);
    	}
      // Runs even when nothing moved, so the model is resent in list order.
      updateStageColors();
    }
  }
  
  /**
  * Move a given group down in the sequence
  */
  public void moveGroupDown(ColorGroup g) {
    if(g!=null) {
    	int i = colorGroups.indexOf(g);
    	// The check i < size-1 excludes the last row and a group that is not in the list.
    	if(i>-1 && i<colorGroups.size()-1) {
        colorGroups.removeElementAt(i);
        colorGroups.add(i+1, g);
        colorGroupNames.removeElementAt(i);
        colorGroupNames.add(i+1, g.name);
        colorGroupList.setListData(colorGroups);
        colorGroupList.setSelectedIndex(i+1);
    	}
      updateStageColors();
    }
  }
  
  /**
  * Move given group to the given position
  */
  public void moveGroupTo(ColorGroup g, int position) { 
    // position is a gap index from dropIndex. Removing the group first shifts later rows up, so a
    // gap after its old place is reduced by one. Example: with A, B, C, moving A (i=0) to gap 2
    // gives position 1; removing A leaves B, C, and inserting at 1 gives B, A, C. With zero or one
    // group there is nothing to move.
    if(colorGroups.size()<=1) return;
    if(g!=null) {
      int i = colorGroups.indexOf(g);
      if(i>=0 && i<colorGroups.size()) {
      	if (position > i) position--;
        colorGroups.removeElementAt(i);
        colorGroups.insertElementAt(g, position);
        colorGroupNames.removeElementAt(i);
        colorGroupNames.insertElementAt(g.name, position);
        colorGroupList.setListData(colorGroups);
        colorGroupList.setSelectedIndex(position);
      }
      updateStageColors();
    }
  }
  
  /*
   * Drag gesture recognized
   */
  public void dragGestureRecognized(DragGestureEvent dge) {
	  // Drags only when a group is selected. The name is sent as a plain string, which drop()
	  // reads back.
	  if(selectedGroup!=null) {
	      try {
	    	  draggingColorGroup = true;
	    	  dragSource.startDrag(dge, DragSource.DefaultMoveDrop, new StringSelection(selectedGroup.name), this);
	      } catch(InvalidDnDOperationException e) {
	    	  System.out.println("bad drop");
	      }
	  }
  }
  
  /**
  * Drag from this source finished
  */
  public void dragDropEnd(DragSourceDropEvent dsde) {
    // drag completed
    draggingColorGroup = false;
    drawPositionSeparator = false;
  }
  
  /**
   * Shows the separator unless a drag from this list has fewer than two groups to reorder.
   */
  public void dragEnter(DragSourceDragEvent dsde) {
    // entering drop site
	if (draggingColorGroup) {
		if (colorGroups.size() <= 1) {
		  	drawPositionSeparator = false;
	    } else {
	    	drawPositionSeparator = true;
	    }
	}
	else {
		drawPositionSeparator = true;
	}
    repaint();

  }
  
  /**
   * Hides the separator once the drag leaves.
   */
  public void dragExit(DragSourceEvent dse) {
    // left drop site
    drawPositionSeparator = false;
    repaint();
  }
  
  public void dragOver(DragSourceDragEvent dsde) { 
    // over drop site
  }
  
  public void dropActionChanged(DragSourceDragEvent dsde) { 
    // action changed
  }
  
  /****************** drop target methods ******************/
  /**
  * Drag over a source at the target
  */
  public void dragOver(DropTargetDragEvent dtde) {
	  // Receives drags from this list and from other sources such as the group tree. An outside
	  // drag always shows the separator, and dropIndex is recomputed on every move.
	  if (draggingColorGroup) {
		  if (colorGroups.size() <= 1) {
		  	drawPositionSeparator = false;
	      } else {
	    	drawPositionSeparator = true;
	      }
	  }
	  else {
		  drawPositionSeparator = true;
	  }
	  // The upper half of row n gives n, the lower half gives n + 1. With 20-pixel rows, row 2
	  // spans y 40–59, so y = 45 gives 2 and y = 55 gives 3. With an empty list, dropIndex is -1,
	  // which appends.
	  if(colorGroups.size()>=1 ) {
		  Point p = dtde.getLocation();
		  int n = colorGroupList.locationToIndex(p);
		  if(n>-1) {
		  // JList.locationToIndex returns the nearest row, so a point below the last row maps to
		  // it and falls in its lower half, giving a dropIndex equal to the list size.
		  Rectangle r = colorGroupList.getCellBounds(n, n);
		  if (p.y < r.y + r.height * 0.5) {
		      dropIndex = n;
		  } else {
		      dropIndex = n + 1;
		  }
         
		  // draw position indicator
		  colorGroupList.repaint();
	  }
	  } else {
		  dropIndex = -1;
	  }
  }
  
  public void dropActionChanged(DropTargetDragEvent dtde) {
    // drop action changed
  }
  
  public void dragEnter(DropTargetDragEvent dtde) {
    // entering drop site
  }
  
  /**
  * Drop on a target
  */
  public void drop(DropTargetDropEvent dtde) {
    // Reads the dropped string and handles three cases. A model group not yet listed is added at
    // dropIndex, a listed name is moved there, and any other string is rejected.
    try {
      // Ok, get the dropped object and try to figure out what it is
      DataFlavor stringFlavor = DataFlavor.stringFlavor;
      Transferable tr = dtde.getTransferable();
      if( dtde.isDataFlavorSupported(stringFlavor) ) {
        String n = (String) tr.getTransferData(stringFlavor);
        // The name check keeps the same group from being listed twice.
        if(vwd.groupExists(n) && !colorGroupNames.contains(n)) {
          dtde.acceptDrop( DnDConstants.ACTION_MOVE );
          // HSB (0, 0, 1) is white, so a new group starts white until recolored.
          addGroupColor(n,0, 0,1,dropIndex);
          dtde.dropComplete(true);
        } else if(colorGroupNames.contains(n)) {
          dtde.acceptDrop( DnDConstants.ACTION_MOVE );
          // The moved group is the one of the dropped name.
          moveGroupTo((ColorGroup) colorGroups.elementAt(colorGroupNames.indexOf(n)),dropIndex);
          dtde.dropComplete(true);
          colorGroupList.repaint();
        } else {
          dtde.rejectDrop();
        }
      } else {
        dtde.rejectDrop();
      }
      // Clears the drag state after a handled drop, whether it was accepted or rejected.
      drawPositionSeparator = false;
      draggingColorGroup = false;
    } catch ( IOException io ) { 
      io.printStackTrace();
    } catch ( UnsupportedFlavorException ufe ) { 
      ufe.printStackTrace();
    }
  }
  
  /**
   * Hides the separator when a drag leaves the list.
   */
  public void dragExit(DropTargetEvent dte) {
    // leaving drop site
    drawPositionSeparator = false;
    repaint();
  }
  
  /**** inner classes ****/
  public class ColorGroup implements java.io.Serializable {
    public String name;
    public Color color;
    
    /**
    * Convert to a string
    */
    public String toString(){
      	return name + ": " + color;
    }
  }
  
  /**
   * One panel is reused for every row and rebuilt on each call, with a color swatch at the west
   * and the name in the center. During a drag, a one-pixel black line is added above row
   * dropIndex, or below the last row when dropIndex equals the list size.
   */
  static class ColorGroupCellRenderer extends javax.swing.JPanel implements javax.swing.ListCellRenderer {
    
    // the group color panel that owns me
    private final GroupColorPanel owner;
    
    public java.awt.Component getListCellRendererComponent(
        JList list, Object value, int index, boolean selected, boolean hasFocus) 
    {
      // Clears the children added for the previous row; without this they would pile up on the
      // shared panel.
      removeAll();
      ColorGroup t = (ColorGroup) value;
      setLayout(new java.awt.BorderLayout());
      
      javax.swing.JComponent p = new javax.swing.JPanel();
      p.setMinimumSize(new java.awt.Dimension(100,1));
      p.setMaximumSize(new java.awt.Dimension(100,100));
      p.setBackground(t.color);
      // add drag separator
      if(owner.drawPositionSeparator) {
        JPanel c = new JPanel();
        c.setMaximumSize(new Dimension(1000,1));
        c.setMinimumSize(new Dimension(1000,1));
        c.setPreferredSize(new Dimension(getWidth(),1));
        c.setSize(new Dimension(getWidth(),1));
        c.setBackground(Color.black);
        if(index == owner.dropIndex) {
        	add(c, BorderLayout.NORTH);
        } else if(index == owner.colorGroups.size()-1 && owner.dropIndex==owner.colorGroups.size()) {
        	add(c,BorderLayout.SOUTH);
        }
      }
      add(p, java.awt.BorderLayout.WEST);
      JLabel l = new JLabel();
      l.setText(t.name);
      // Uses the list's own selection colors so a selected row looks like a standard list
      // selection.
      if(selected) {
        l.setBackground(list.getSelectionBackground());
	l.setForeground(list.getSelectionForeground());
        setBackground(list.getSelectionBackground());
	setForeground(list.getSelectionForeground());
      } else {
        l.setBackground(list.getBackground());
	l.setForeground(list.getForeground());
        setBackground(list.getBackground());
	setForeground(list.getForeground());
      }
      l.setFont(list.getFont());
      add(l, java.awt.BorderLayout.CENTER);
      setEnabled(list.isEnabled());
      return this;
     }
    
    ColorGroupCellRenderer(GroupColorPanel owner) {
      this.owner = owner;
    }
  }
  
  
  /**
   * Keeps selectedGroup matching the list selection. The index maps into colorGroups because the
   * list model is built from that vector.
   */
  class ColorGroupListSelectionListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      int x = GroupColorPanel.this.colorGroupList.getSelectedIndex();
      if(x==-1) {
        GroupColorPanel.this.selectedGroup = null;
      } else {
        GroupColorPanel.this.selectedGroup = (ColorGroup) GroupColorPanel.this.colorGroups.elementAt(x);
      }
    }
  }
  
  /*** for forms builder ***/

  private void initComponents()//GEN-BEGIN:initComponents
  {
    // Puts the list in a scroll pane in the center and a column of three controls below it: up,
    // down and the show toggle. It then builds the popup and the color dialog.
    colorGroupScrollPane = new javax.swing.JScrollPane();
    colorGroupList = new javax.swing.JList();
    buttonPanel = new javax.swing.JPanel();
    upButton = new javax.swing.JButton();
    downButton = new javax.swing.JButton();

    setLayout(new java.awt.BorderLayout());

    setPreferredSize(new java.awt.Dimension(60, 86));
    colorGroupList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

    colorGroupScrollPane.setViewportView(colorGroupList);

    add(colorGroupScrollPane, java.awt.BorderLayout.CENTER);

    // One row each for the up button, the down button and the toggle.
    buttonPanel.setLayout(new java.awt.GridLayout(3, 1));

    upButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Up16.gif")));
    upButton.setRolloverEnabled(true);
    upButton.setActionCommand("up");
    upButton.addActionListener(this);

    buttonPanel.add(upButton);

    downButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Down16.gif")));
    downButton.setRolloverEnabled(true);
    downButton.setActionCommand("down");
    downButton.addActionListener(this);

    buttonPanel.add(downButton);

    showColoredToggleButton = new JToggleButton(new javax.swing.ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Zoom16.gif")));
    showColoredToggleButton.setMnemonic(KeyEvent.VK_C);
    showColoredToggleButton.setActionCommand("showcolor");
    showColoredToggleButton.addActionListener(this);
    buttonPanel.add(showColoredToggleButton);
    add(buttonPanel, java.awt.BorderLayout.SOUTH);

    popup = new javax.swing.JPopupMenu();
    
    JMenuItem item = new JMenuItem("Choose color");
    item.setActionCommand("color");
    item.addActionListener(this);
    popup.add(item);
    item = new JMenuItem("Remove color");
    item.setActionCommand("remove");
    item.addActionListener(this);
    popup.add(item);
	
	// OK action of the color dialog. Rebuilding the list model clears the selection, so the index
	// is saved first and restored afterwards.
	ActionListener colorEditListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			selectedGroup.color = colorChooser.getColor();
			int x = colorGroupList.getSelectedIndex();
			colorGroupList.setListData(colorGroups);
			colorGroupList.setSelectedIndex(x);
	    	updateStageColors();
		}
	};
    
	// The dialog is modal and has no cancel listener, so Cancel leaves the color unchanged.
	colorDialog = JColorChooser.createDialog(this, "Pick a Color", true, colorChooser, colorEditListener, null);
}
//GEN-END:initComponents
    
    
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JList colorGroupList;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton upButton;
private JRadioButton showAllRadioButton;
  private JRadioButton showColoredRadioButton;
  private ButtonGroup showButtonGroup;
  private JToggleButton showColoredToggleButton;
  private javax.swing.JButton downButton;
  private javax.swing.JScrollPane colorGroupScrollPane;
  // End of variables declaration//GEN-END:variables
}
