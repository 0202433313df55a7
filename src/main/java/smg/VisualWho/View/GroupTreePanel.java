/*
 * Shows a group hierarchy in a JTree and lets the user drag the name of a selected leaf out as a
 * plain string, the form GroupColorPanel's drop accepts. The tree comes either from the data model
 * or from "group: member, ..." lines passed to setGroupHierarchy. Selecting a node with children
 * undoes the selection, so only leaves can be dragged. The drag-source callbacks do nothing once a
 * drag has started.
 */
package smg.VisualWho.View;

import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import smg.VisualWho.Model.VisualWhoDataModel;

/**
* A panel showing the group hierarchy as a tree; leaf groups can be dragged from it
*/
public class GroupTreePanel extends javax.swing.JPanel implements DragGestureListener, DragSourceListener {
  
  /**
   * Name of the selected leaf, or null; set by TreeListener and read when a drag starts.
   */
  private String selectedGroupName = null;
  private DragSource dragSource = null;
  private VisualWhoDataModel vwd = null;


  /**
   * The tree shows nothing until a model or hierarchy is supplied.
   */
  public GroupTreePanel() {
    initComponents();
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(groupTree, java.awt.dnd.DnDConstants.ACTION_MOVE, this);
    groupTree.addTreeSelectionListener(new TreeListener());
      groupTree.setModel(null);
  }
  
  public void setVisualWhoDataModel(VisualWhoDataModel vwd) {
    this.vwd = vwd;
    // With asksAllowsChildren false, a node counts as a leaf exactly when it has no children.
    groupTree.setModel(new DefaultTreeModel(this.vwd.getGroupTree(), false));
    groupTree.putClientProperty("JTree.lineStyle", "Angled");
    DefaultTreeCellRenderer dtr = new DefaultTreeCellRenderer();
    dtr.setLeafIcon(null);
    dtr.setClosedIcon(null);
    dtr.setOpenIcon(null);
    groupTree.setCellRenderer(dtr);
  }

 /**
  * Set the group hierarchy from "group: member, member, ..." strings
  */
 public void setGroupHierarchy(Vector lines) {
  // A group's node is found by searching the whole tree by name, so a group listed earlier as a
  // member gains children in place. For example, "A: B, C" followed by "B: D" gives A→B→D and A→C.
  // Unknown groups become new top-level nodes, and lines with no colon, or with the colon first,
  // are skipped.
  DefaultMutableTreeNode root = new DefaultMutableTreeNode("Anchors");
  Hashtable groups = new Hashtable();
  boolean found = false;
  for(Iterator it = lines.iterator(); it.hasNext();) {
    String s = (String) it.next();
    DefaultMutableTreeNode groupNode;

    int i = s.indexOf(':');
    if(i>0) {
      String g = s.substring(0, i);
      groupNode = new DefaultMutableTreeNode(g);
      found = false;

      java.util.Enumeration allNodes = root.depthFirstEnumeration();
      while(allNodes.hasMoreElements()){

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) allNodes.nextElement();
        if((node.toString()).equals(g)){
          groupNode=node;
          found=true;
          break;
        }
      }
      // A repeated group keeps its node and has the new members appended.
      if(found !=true)
        root.add(groupNode);
      Vector m = new Vector();
      readMembers(s.substring(i+1,s.length()), m);
      for(Iterator itm=m.iterator(); itm.hasNext();) {
        String mem = (String) itm.next();
        groupNode.add(new DefaultMutableTreeNode(mem));
      }
    }
  }
  // Replaces any earlier model; the root itself stays hidden because initComponents sets it
  // invisible.
  groupTree.setModel(new DefaultTreeModel(root, false));
  groupTree.putClientProperty("JTree.lineStyle", "Angled");

  DefaultTreeCellRenderer dtr = new DefaultTreeCellRenderer();
  dtr.setLeafIcon(null);
  
  groupTree.setCellRenderer(dtr);
 }
  

 /**
  * Get the members of the group
  */
 private void readMembers(String members, Vector m) {
  // Splits on commas and trims each piece, as in GroupColorPanel.
  if(members==null || m==null) return;
  int i = members.indexOf(',');
  // An empty or blank name adds nothing.
  if(i>=0) {
    readMembers(members.substring(0,i), m);
    readMembers(members.substring(i+1, members.length()), m);
  } else if(members.trim().length()>0) {
    m.add(members.trim());
  }
 }
  
  public void dragGestureRecognized(DragGestureEvent dge) {
    // Only a leaf name can be dragged, because group selections are undone by TreeListener.
    if(selectedGroupName!=null) {
      try {
        dragSource.startDrag(dge, DragSource.DefaultMoveDrop, new StringSelection(selectedGroupName), this);
      } catch(InvalidDnDOperationException e) {
        System.out.println("bad drop");
      }
    }
  }
  
  public void dragDropEnd(DragSourceDropEvent dsde) {
    // drag completed
  }
  
  public void dragEnter(DragSourceDragEvent dsde) {
    // entering drop site
  }
  
  public void dragExit(DragSourceEvent dse) {
    // left drop site
  }
  
  public void dragOver(DragSourceDragEvent dsde) { 
    // over drop site
  }
  
  public void dropActionChanged(DragSourceDragEvent dsde) { 
    // action changed
  }

  /**** inner classes ****/
  protected class TreeListener implements javax.swing.event.TreeSelectionListener {
    
    public void valueChanged(javax.swing.event.TreeSelectionEvent tse) {
      DefaultMutableTreeNode t = (DefaultMutableTreeNode) tse.getPath().getLastPathComponent();
      // A group line with no members is also a leaf here, so it can be dragged too.
      if(t.isLeaf()) {
        selectedGroupName = t.toString();
      } else {
        // it's a parent group; de-select
        groupTree.clearSelection();
        selectedGroupName = null;
      }
    }
  }

  public Dimension getMinimumSize() {
    return new Dimension(80,10);
  }

  private void initComponents()//GEN-BEGIN:initComponents
  {
    treeScrollPane = new javax.swing.JScrollPane();
    groupTree = new javax.swing.JTree();

    setLayout(new java.awt.BorderLayout());

    groupTree.setShowsRootHandles(true);
    groupTree.setLargeModel(true);
    groupTree.setRootVisible(false);
    treeScrollPane.setViewportView(groupTree);

    add(treeScrollPane, java.awt.BorderLayout.CENTER);

    setMinimumSize(new java.awt.Dimension(80, 10));
  }//GEN-END:initComponents
    
    
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JTree groupTree;
  private javax.swing.JScrollPane treeScrollPane;
  // End of variables declaration//GEN-END:variables
}
