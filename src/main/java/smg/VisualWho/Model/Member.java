package smg.VisualWho.Model;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import smg.Physics.MultipleSpringSystem;

/**
 * Type VISUALWHO_DATA_MEMBER. A leaf of the group graph whose position comes from its MultipleSpringSystem.
 */
public class Member extends VisualWhoDataObject {

	Hashtable resemblances;
	MultipleSpringSystem springs;
	Color color = Color.white;
	float[] hsbComponents = new float[3];
	boolean colored;
	boolean found;

	public Member(String name) {
		super(name);
		resemblances = new Hashtable(10);
		// The default colour state is white in HSB: hue 0, saturation 0, brightness 1. resetColor
		// restores it.
		hsbComponents[2] = 1;	// Full brightness.
		colored = false;
		found = false;
		type = VISUALWHO_DATA_MEMBER;
	}

/**
 * Register iself as a member of a group.
 * @param group the group to join.
 */
	public void addGroup(Group group) {
		addParent(group);
	}


/**
 * Unregister itself as a member of a group.
 * @param group the group to leave.
 */
	public void removeGroup(Group group) {
		removeParent(group);
	}


/**
 * Set the members color.
 * @param color the color to set.
 */
	public void setColor(Color color) {
		colored = true;
		// RGBtoHSB with a null array returns a new one, so the previous array is replaced rather
		// than written into.
		hsbComponents = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
	}


/**
 * Is this member colored?
 */
	public boolean isColored() {
		return colored;
	}


/**
 * Set this members as having been found.
 */
	public void setFound(boolean found) {
		this.found = found;
	}


/**
 * Is this member found as a result of the find function?
 */
	public boolean isFound() {
		return found;
	}


/**
 * Remove set color.
 */
	public void resetColor() {
		colored = false;
		hsbComponents[0] = 0;
		hsbComponents[1] = 0;
		hsbComponents[2] = 1;
	}


/**
 * Returns the members set color's hue.
 */
	public float getHue() {
		if (hsbComponents != null) {
			return hsbComponents[0];
		}
		return 0;
	}


/**
 * Returns the members set color's saturation.
 */
	public float getSaturation() {
		if (hsbComponents != null) {
			return hsbComponents[1];
		}
		return 0;
	}


/**
 * Returns the members set color's brightness.
 */
	public float getBrightness() {
		if (hsbComponents != null) {
			return hsbComponents[2];
		}
		return 0;
	}


/**
 * Returns the groups that this member belongs to. Corresponding groups are found by simply following
 * parent relationships in  the graph.
 */
	public Vector getGroups() {
		Group group;
		Vector groupList = new Vector();
		for (Iterator i = getParents().iterator(); i.hasNext(); ) {
			group = (Group) i.next();
			// Collects each direct parent and its ancestors, with duplicates removed by linear
			// search.
			if (!groupList.contains(group)) {
				groupList.addElement(group);
			}
			for (Iterator j = group.getGroups().iterator(); j.hasNext(); ) {
				Group tmpGroup = (Group) j.next();
				if (!groupList.contains(tmpGroup)) {
					groupList.add(tmpGroup);
				}
			}
			group = null;
		}
		group = null;
		return groupList;
	}


	public String toString() {
// The string buffer,
		StringBuffer stringBuffer = new StringBuffer("MEMBER: ");
// Append name.
		stringBuffer.append(name).append(":");
// Append the groups.
		for (Iterator i = getParents().iterator(); i.hasNext(); ) {
			stringBuffer.append(i.next());
		}
		return stringBuffer.toString();
	}


	public void setPhysicsModel(MultipleSpringSystem springs) {
		this.springs = springs;
	}


	public void updatePosition(double time) {
		// setPhysicsModel must be called first; all position methods dereference springs.
		springs.updatePosition(time);
	}


	public double getX() {
		return springs.getX();

	}


	public double getY() {
		return springs.getY();

	}


	public double getVX() {
		return springs.getVX();

	}


	public double getVY() {
		return springs.getVY();

	}


	public double getTotalSpringConstant() {
		return springs.totalSpringConstant;
	}


/**
 * Returns this member.
 */
	public Vector getMembers() {
		// Lets group flattening treat a member as a group of one.
		Vector members = new Vector();
		members.add(this);
		return members;
	}


/**
 * Returns the name of this member.
 */
	public Vector getMemberNames() {
		Vector names = new Vector();
		names.add(name);
		return names;
	}


/**
 * Compute and return the resemblance between this member and a group.
 * @param group the group to compute resemblance.
 */
	public double getResemblance(Group group) {
		Double resemblance = null;
// Try finding.
		if ((resemblance = ((Double) resemblances.get(group.name)) ) != null) {
			return resemblance.doubleValue();
		} else {
// Compute sum.
			double sum = 0;
// List of groipsthe member belongs to.
			Vector groups = getGroups();
// Get groupname and profile and sum.
			for (Iterator i = groups.iterator(); i.hasNext(); ) {
				// Sums the anchor's profiles against every group this member belongs to, ancestors
				// included. Example: groups A and B with profiles 0.2 and 0.5 give 0.7. A missing
				// profile adds -1.
				sum += group.getProfile( ((Group) i.next()).getName() );
			}
// Add to group table.
			resemblances.put(group.getName(), new Double(sum));
			return sum;
		}
	}


}
