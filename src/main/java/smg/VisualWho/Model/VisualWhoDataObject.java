/*
 * A named node with parent and child links, the base for groups and members. Name lists are kept
 * in step with the links, so adding rejects a second parent or child with the same name.
 * Subclasses supply members, member names and colour handling. type starts as the object code, and
 * toString labels the node by it.
 */
package smg.VisualWho.Model;

import java.awt.Color;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public abstract class VisualWhoDataObject implements Serializable {
  /**
   * Codes held in type; toString writes group or member for the last two and object for any other
   * value.
   */
  public static final int VISUALWHO_DATA_OBJECT = 1000;
  public static final int VISUALWHO_DATA_GROUP = 1001;
  public static final int VISUALWHO_DATA_MEMBER = 1002;

  protected String name;
  protected Vector parents;
  protected Vector children;
  /**
   * Names of the linked parents and children, kept in the same order as the object Vectors;
   * duplicate checks use these, so two distinct objects with one name cannot both be linked.
   */
  protected Vector parentNames;
  protected Vector childNames;
  protected int type;

public VisualWhoDataObject(String name) {
  this.name = name;
  // Room for 5 parents and 50 children at first, growing by 5 and 20.
  parents = new Vector(5,5);
  children = new Vector(50,20);
  parentNames = new Vector(5,5);
  childNames = new Vector(50,20);
  type = VISUALWHO_DATA_OBJECT;
}

public String getName() {
    return name;
}

public int getType() {
    return type;
}

public Vector getParents() {
  return parents;
}

public abstract Vector getMembers();

public abstract Vector getMemberNames(); 

/**
 * Links one way only; the parent's children are not changed. Returns false for null or when a
 * parent of that name is already linked.
 */
public boolean addParent( VisualWhoDataObject newParent) {
  if (newParent == null) return false;
  if (parentNames.contains(newParent.getName())) return false;
  parents.addElement(newParent);
  parentNames.addElement(newParent.getName());
  return true;
}

/**
 * The name is removed only when the object itself was found in parents.
 */
public boolean removeParent( VisualWhoDataObject parent) {
  if (parent == null) return false;
  if (parents.remove(parent)) {
    return parentNames.remove(parent.getName());
  } else {
    return false;
  }
}

/**
 * An unknown name gives null from getParent, so this returns false.
 */
public boolean removeParent(String parentName) {
  return removeParent(getParent(parentName));
}

/**
 * Linear search returning the first parent with this name, or null; each linked parent needs a
 * non-null name.
 */
public VisualWhoDataObject getParent(String parentName) {
  VisualWhoDataObject parent=null;
  for(Iterator iterator=getParents().iterator(); iterator.hasNext(); ) {
    parent = (VisualWhoDataObject)iterator.next();
    if (parent.getName().equals(parentName)) return parent;
  }
  return null;
}

public Vector getChildren() {
  return children;
}

/**
 * Same rules as addParent: one way only, false for null or a name already linked.
 */
public boolean addChild( VisualWhoDataObject newChild) {
  if (newChild == null) return false;
  if (childNames.contains(newChild.getName())) return false;
  children.addElement(newChild);
  childNames.addElement(newChild.getName());
  return true;
}

public boolean removeChild( VisualWhoDataObject child) {
  if (child == null) return false;
  if (children.remove(child)) {
    return childNames.remove(child.getName());
  } else {
    return false;
  }
}

public boolean removeChild(String childName) {
  return removeChild(getChild(childName));
}

/**
 * Linear search returning the first child with this name, or null.
 */
public VisualWhoDataObject getChild(String childName) {
  VisualWhoDataObject child=null;
  for(Iterator iterator=getChildren().iterator(); iterator.hasNext(); ) {
    child = (VisualWhoDataObject)iterator.next();
    if (child.getName().equals(childName)) return child;
  }
  return null;
}

public abstract void setColor(Color color);

public abstract void resetColor();

/**
 * For example, a group named red with the group code prints "red: group " with a trailing space.
 */
public String toString() {
  StringBuffer s = new StringBuffer(String.valueOf(name)).append(": ");
  switch(type) {
    case VISUALWHO_DATA_GROUP: s.append("group "); break;
    case VISUALWHO_DATA_MEMBER: s.append("member "); break;
    default: s.append("object "); break;
  }
  return s.toString();
}
}
