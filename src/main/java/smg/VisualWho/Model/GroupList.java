package smg.VisualWho.Model;

import java.awt.Color;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import smg.VisualWho.View.DatabaseDownloadDialog;

/**
 * Represents a list of groups.
 */
public class GroupList implements Serializable {
/**
 * The groups.
 */
	protected TreeMap groups = new TreeMap();
/**
 * The group names.
 */
	protected Vector groupNames = new Vector(100, 50);
/**
 * Group color names.
 */
	private Vector groupColorNames = new Vector();
/**
 * Group colors.
 */
	private Vector groupColors = new Vector();


/**
 * Add a new group to the list.
 * @param group the group to add.
 */
	public void addGroup(Group group) {
		// The first group with a name is kept, but the name is appended every time, so groupNames
		// can hold duplicates.
		if (!groups.containsKey(group.name)) {
			groups.put(group.name, group);
		}
		groupNames.addElement(group.name);
	}


/**
 * Returns a particular group.
 */
	public Group getGroup(String groupName) {
		return (Group) groups.get(groupName);
	}


/**
 * Returns the groups.
 */
	public Map getGroups() {
		return groups;
	}


/**
 * Returns the group names.
 */
	public Vector getGroupNames() {
		return groupNames;
	}


/**
 * Set the stored group colors into the actual groups.
 */
	public void updateGroupColors() {
		// Copied to arrays first, because resetGroupColors replaces both vectors. setGroupColor
		// then appends to the new vectors, rebuilding the same list in the same order.
		String[] colorNames = (String[]) groupColorNames.toArray(new String[0]);
		Color[] colors = (Color[]) groupColors.toArray(new Color[0]);
		resetGroupColors();
		for (int i = 0; i < colorNames.length; i++) {
			setGroupColor(colorNames[i], colors[i]);
		}
	}


/**
 * Set the colour for a group.
 * @param groupName the name of the group.
 * @param color the colour to set.
 * @return true if the colour was set, else false.
 */
	public boolean setGroupColor(String groupName, Color color) {
		// The pair is recorded even when the group does not exist yet, so updateGroupColors can
		// apply it later.
		groupColors.addElement(color);
		groupColorNames.addElement(groupName);
		Group group = getGroup(groupName);
		if (group != null) {
			group.setColor(color);
			return true;
		}
		return false;
	}


/**
 * Remove all groups colors.
 */
	public void resetGroupColors() {
		groupColors = new Vector();
		groupColorNames = new Vector();
		for (Iterator i = getGroups().values().iterator(); i.hasNext(); ) {
			((Group) i.next()).resetColor();
		}
	}


/**
 * Returns the size.
 */
	public int size() {
		return groups.size();
	}


/**
 * Does a group exist with this name map?
 */
	public boolean exists(String groupName) {
		return groups.containsKey(groupName);
	}


/**
 * This is ment to be run only once. Tt iterates through all of the goups and
 * substitutes nested group names for their membership.
 *
 */
	public void expandGroups() {
		for (Iterator i = getGroups().values().iterator(); i.hasNext(); ) {
			Group group = (Group) i.next();
			Vector groupsToAdd = new Vector();
			Vector removeGroups = new Vector();
			for (Iterator j = group.getMemberNames().iterator(); j.hasNext(); ) {
				String memberName = (String) j.next();
				if (exists(memberName)) {
					removeGroups.addElement(memberName);
					groupsToAdd.addElement(getGroup(memberName));
				}
			}
			// Removals run before additions, so the member carrying the group's name is gone
			// before the group itself is added as a child.
			for (Iterator j = removeGroups.iterator(); j.hasNext(); ) {
				group.removeMember((String) j.next());
			}
			for (Iterator j = groupsToAdd.iterator(); j.hasNext(); ) {
				group.addMember((Group) j.next());
			}
		}
	}


/**
 * Calculates the profiles of each group.
 */
	public void calculateProfiles() {
		DatabaseDownloadDialog dbdd = new DatabaseDownloadDialog(null, true);
		CalculateProfilesThread cptThread = new CalculateProfilesThread(dbdd);
		// The worker starts once the dialog is shown. The worker hides and disposes the dialog
		// when it is done.
		dbdd.showWhile(cptThread);
	}


/**
 * A thread for controlling the profiles calculation.
 */
	private class CalculateProfilesThread implements Runnable {
/**
 * Database download dialog.
 */
		DatabaseDownloadDialog dbdd;

	
/**
 * Create Thread.
 * @param dbdd database download dialog.
 */
		public CalculateProfilesThread(DatabaseDownloadDialog dbdd) {
			this.dbdd = dbdd;
		}


/**
 * Computes the profile between every pair of groups.
 */
		public void run() {
			Group group1 = null, group2 = null;
			double groupProduct = 0.0;
			Iterator i1, i2;
			AbstractList group1Members;
			Vector group2Members;
			Double profile = null;
			int count = 0;

// Title.
			dbdd.setTitle("Computing Group Profiles");
			dbdd.setProgressBarMaximum(groups.size());
// For all groups.
			for (i1 = groups.values().iterator(); i1.hasNext(); ) {
// The first group.
				group1 = (Group) i1.next();
// Get the group members.
				group1Members = group1.getMemberNames();
// Show the current group in the dialog.
				dbdd.setOperationLabel(group1.getName());
				// Progress counts outer groups, up to groups.size().
				dbdd.setProgressBarValue(count++);


				for (i2 = groups.values().iterator(); i2.hasNext(); ) {
// Get the second group.
					group2 = (Group) i2.next();
// Get members of second group.
					group2Members = group2.getMemberNames();
					// The sizes are multiplied as ints and converted only at the division. An
					// empty group makes this Infinity and the profile NaN.
					groupProduct = (double) 1 / (group1.size() * group2.size());
					// Each pair is computed once and stored in both groups, so the reverse pair is
					// skipped.
					if (!group1.profiles.containsKey(group2.getName())) { 
// Count the members shared with the second group.
						int sharedMembers = 0; 
						for (Iterator i3 = group1Members.iterator(); i3.hasNext(); ) {   
							String memberName = (String) i3.next();   
							if (group2Members.contains(memberName)) {    
								sharedMembers++;   
							}  
						}  
// Compute profile.
						profile = new Double((sharedMembers * sharedMembers) * groupProduct);
// Set.
						group1.profiles.put(group2.getName(), profile);
						// A group paired with itself adds the profile to its total once.
						group1.totalProfile += profile.doubleValue();
						group2.profiles.put(group1.getName(), profile);
						if (group2 != group1) group2.totalProfile += profile.doubleValue();
					}
					profile = null;
				}
			}
// Hide.
			dbdd.setVisible(false);
// Dispose of the dialog.
			dbdd.dispose();
		}

	}  //  CalculateProfilesThread.



}
