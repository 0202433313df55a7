package smg.VisualWho.Model;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

public class Group extends VisualWhoDataObject {

	/**
	 * -1 means not counted since the last change; only getMembers sets it.
	 */
	int numberOfMembers = -1;
	boolean resetData = true;
	private Vector memberNames = null;
	protected Hashtable profiles = new Hashtable(2000);
	double totalProfile = 0;


	public Group(String name) {
		super(name);
		type = VISUALWHO_DATA_GROUP;
	}


/**
 * Adds a member to the group.
 * @param member the member to add.
 */
	public void addMember(VisualWhoDataObject member) {
		dataChanged();
		switch (member.getType()) {
		// Falls through to addChild, so a group is both linked back and added. Objects of any
		// other type are ignored.
		case VISUALWHO_DATA_GROUP :	// Also link it back to this group.
			member.addParent(this);
		case VISUALWHO_DATA_MEMBER :
			addChild(member);
			break;
		}
	}


/**
 * Removes a member from the group.
 * @param memberName the name of the member to remove.
 * @see MemberList
 */
	public void removeMember(String memberName) {
		dataChanged();
		removeChild(memberName);
	}


/**
 * Marks the cached names and count of this group, and of every group that holds it, as out of date.
 */
	void dataChanged() {
		resetData = true;
		numberOfMembers = -1;
		for (Iterator i = getParents().iterator(); i.hasNext(); ) {
			((Group) i.next()).dataChanged();
		}
	}


/**
 * Returns the names of all members of this group. These will not be groups.
 */
	public Vector getMemberNames() {
		// Cached until a member is added to or removed from this group or a group it holds.
		// Callers get the cached Vector itself.
		if ((memberNames == null) || (resetData)) {
			resetData = false;
			memberNames = new Vector();
			Iterator groups = getChildren().iterator();
			Iterator i = null;
			while (groups.hasNext()) {
				// A member child gives its own name and a nested group gives its flattened names,
				// so nesting is expanded at any depth. Duplicates are dropped by linear search.
				for (i = ((VisualWhoDataObject) groups.next()).getMemberNames().iterator(); i.hasNext(); ) {
					String memberName = (String) i.next();
					if (!memberNames.contains(memberName)) {
						memberNames.add(memberName);
					}
				}
			}
			groups = null;
			i = null;
		}
		return memberNames;
	}


/**
 * Returns the members of this group. These will not be groups.
 */
	public Vector getMembers() {
		Vector memberList = new Vector();
		Iterator groups = getChildren().iterator();
		Iterator i = null;
		while (groups.hasNext()) {
			for (i = ((VisualWhoDataObject) groups.next()).getMembers().iterator(); i.hasNext(); ) {
				VisualWhoDataObject m = (VisualWhoDataObject) i.next();
				if (!memberList.contains(m)) {
					memberList.add(m);
				}
			}
		}
		groups = null;
		i = null;
		// size depends on this side effect.
		numberOfMembers = memberList.size();
		return memberList;
	}


/**
 * Returns the groups that this group belongs to. Corresponding groups are found by simply following
 * parent relationships in the graph.
 */
	public Vector getGroups() {
		Group group;
		Vector groupList = new Vector();
		for (Iterator i = getParents().iterator(); i.hasNext(); ) {
			group = (Group) i.next();
			groupList.addElement(group);
			groupList.addAll(group.getGroups());
		}
		group = null;
		// Each group is listed once, however many paths reach it. A cycle among parents still
		// recurses without end.
		return new Vector(new LinkedHashSet(groupList));
	}


/**
 * Returns the number of members in the group.
 */
	public int size() {
		if (numberOfMembers == -1) {
			getMembers();
		}
		return numberOfMembers;

	}


/**
 * Returns the calculated resemblance between this group and the passed group. If the
 * resemblance does not exist then -1 is returned.
 * @param groupName the group being compared.
 * @return the resemblance.
 */
		public double getProfile(String groupName) {
			Double profile = (Double) profiles.get(groupName);
			if (profile != null) {
				return profile.doubleValue();
			}
			// -1 means no profile has been computed against that group.
			return -1;
		}



/**
 * Set the colour of all of the group's members to the passed color.
 * @param color the colour to signal.
 */
	public void setColor(Color color) {
		for (Iterator i = getChildren().iterator(); i.hasNext(); ) {
			((VisualWhoDataObject) i.next()).setColor(color);
		}
	}


/**
 * Reset the colour of all of the group's members.
 */
	public void resetColor() {
		for (Iterator i = getChildren().iterator(); i.hasNext(); ) {
			((VisualWhoDataObject) i.next()).resetColor();
		}
	}


	public String toString() {
// The string buffer,
		StringBuffer stringBuffer = new StringBuffer("GROUP: ");
// Append name.
		stringBuffer.append(name).append(":");
// Get the members.
		for (Iterator i = getMembers().iterator(); i.hasNext(); ) {
			stringBuffer.append(" " + ((Member) i.next()).getName());
		}
		return stringBuffer.toString();
	}




	private class profile {
		String name;
		float value;
	}

}
