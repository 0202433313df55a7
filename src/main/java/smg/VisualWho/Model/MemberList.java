package smg.VisualWho.Model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

/**
 * Class ro represent a list of members.
 */
public class MemberList extends Observable implements Serializable {

// The key in these arrays is only meaningful when the array order has not been affected,
// ie. when memers are added or removed.
	private Hashtable members = new Hashtable(2000);
	/**
	 * Ordered by total spring constant, ascending. sortedMemberArray is a snapshot rebuilt after
	 * each change, so readers holding the old array are unaffected.
	 */
	private Vector sortedMembers = new Vector(2000);
	Member[] sortedMemberArray = new Member[0];
	private double maxSpringConstant = 0;
	private double totalSpringConstant = 0;
	private boolean showAllMembers = true;
	private String findMemberName = "";


	void putMember(Member member) {
		if (!members.containsKey(member.name)) {
			members.put(member.name, member);
			sortedMembers.addElement(member);
			Collections.sort(sortedMembers, new MemberComparator());
		}
		sortedMemberArray = (Member[]) sortedMembers.toArray(new Member[0]);
	}


	public void resetMembers() {
		// The search text is left as it is.
		members = new Hashtable(2000);
		sortedMembers = new Vector(2000);
		sortedMemberArray = new Member[0];
		maxSpringConstant = 0;
		totalSpringConstant = 0;
		showAllMembers = true;
	}


	Member getMember(String memberName) {
		return (Member) members.get(memberName);
	}


	Member getMemberAtPoint(float mx, float my) {
		Member[] tmp = sortedMemberArray;
		Member member = null;
		for (int i = 0; i < tmp.length; i++) {
			// Exact comparison after widening the floats to double. The first match in ascending
			// spring-constant order wins.
			if (tmp[i].springs.getX() == mx && tmp[i].springs.getY() == my) {
				member = tmp[i];
				break;
			}
		}
		return member;
	}


	int size() {
		return members.size();
	}


	public double getMaxSpringConstant() {
		return maxSpringConstant;
	}


	public double getTotalSpringConstant() {
		return totalSpringConstant;
	}


	public void setShowAllMembers(boolean showAllMembers) {
		this.showAllMembers = showAllMembers;
	}


	public boolean getShowAllMembers() {
		return showAllMembers;
	}


	public void refindMember() {
		findMember(findMemberName);
	}


	public void findMember(String name) {
		// Null or empty text is ignored, and the previous search text is kept.
		if (name == null) {
			return;
		} else if (name.length() < 1) {
			return;
		}
		findMemberName = name;
		Member member = null;
		boolean found = false;
		String tmpName;
		Member[] tmp = sortedMemberArray;
		for (int i = 0; i < tmp.length; i++) {
			member = tmp[i];
// Get the name.
			tmpName = member.getName();
			found = false;
// Look for the search text at every position of the name, ignoring case.
			for (int j = 0; j < tmpName.length(); j++) {
				// Case-insensitive match starting at each position j. Only the first
				// trim().length() characters of the text are compared, so trailing spaces are
				// ignored but leading ones are not. Example: "bob " finds "Jimbob" at j = 3.
				if ((tmpName.regionMatches(true, j, name, 0, name.trim().length()))) {
					found = true;
					break;
				}
			}
			member.setFound(found);
		}
	}


	public void resetFoundMembers() {
		// refindMember then does nothing until a new search is made.
		findMemberName = null;
		Member[] tmp = sortedMemberArray;
		for (int i = 0; i < tmp.length; i++) {
			tmp[i].setFound(false);
		}
	}


	void addAnchor(Group anchor, double x, double y) {
		double resemblance = 0;
		maxSpringConstant = 0;
		totalSpringConstant = 0;
		Member member = null;
		// A new vector is filled and swapped in at the end, so sortedMembers is never seen partly
		// rebuilt.
		Vector sortedMembers = new Vector(this.sortedMembers.size());
// Add spring to each member.
		for (Iterator i = (this.sortedMembers).iterator(); i.hasNext(); ) {
			member = (Member) i.next();
// Compute resemblance between member and anchor.
			resemblance = member.getResemblance(anchor);
// Add spring.
			if (member.springs.existsSpring(anchor.name)) {
				// An existing spring restarts only when its constant changes, so adding again with
				// the same resemblance leaves the motion undisturbed.
				if (member.springs.getSpringConstant(anchor.name) != resemblance) { 
					member.springs.resetOscillations(); 
				} 
				member.springs.setSpringConstant(anchor.name, resemblance);
				// Damping is half the square root of the constant. Example: resemblance 0.16 gives
				// damping 0.2.
				member.springs.setDampingConstant(anchor.name, Math.sqrt(resemblance)*0.5);
			} else {
				// The anchor end sits at the given x, y; the three zeros fill unused parameters.
				member.springs.addSpring(anchor.name, x, y, resemblance, 0, 0, 0, Math.sqrt(resemblance)*0.5);
// reset spring rest position
				member.springs.resetOscillations();
			}
// Update the location of the rest point of the combined spring system.
			member.springs.updateEquilibriumPoint();
// The springs constant by which to scale member and object size.
			if (member.springs.totalSpringConstant > maxSpringConstant) {
				maxSpringConstant = member.springs.totalSpringConstant;
			}
// The total spring constant.
			totalSpringConstant += member.springs.totalSpringConstant;
			sortedMembers.addElement(member);
		}
		setChanged();
// Notify observers of the new spring constant.
		notifyObservers(new Double(maxSpringConstant));
// Sort based on spring constant.
		Collections.sort(sortedMembers, new MemberComparator());
		this.sortedMembers = sortedMembers;
		sortedMemberArray = (Member[]) sortedMembers.toArray(new Member[0]);
	}


	void removeAnchor(Group anchor) {
		maxSpringConstant = 0;
		Member member = null;
		Vector sortedMembers = new Vector(this.sortedMembers.size());
		for (Iterator i = (this.sortedMembers).iterator(); i.hasNext(); ) {
			member = (Member) i.next();
// Remove spring linking responding to anchor.
			member.springs.removeSpring(anchor.name);
// The springs constant by which to scale member and object size.
			if (member.springs.totalSpringConstant > maxSpringConstant) {
				maxSpringConstant = member.springs.totalSpringConstant;
			}
// reset spring rest position.
			member.springs.resetOscillations();
			sortedMembers.add(member);
		}
		setChanged();
// Notify observers of the new spring constant.
		notifyObservers(new Double(maxSpringConstant));
// Sort based on spring constant.
		Collections.sort(sortedMembers, new MemberComparator());
		this.sortedMembers = sortedMembers;
		sortedMemberArray = (Member[]) sortedMembers.toArray(new Member[0]);
	}


	void moveAnchor(Group anchor, double x, double y) {
		double resemblance = 0;
		Member member = null;
		Member[] tmp = sortedMemberArray;
		for (int i = 0; i < tmp.length; i++) {
			member = tmp[i];
// Compute resemblance between member and anchor.
			resemblance = member.getResemblance(anchor);
// Set new anchor x and y coordinates.
			member.springs.setSpringXY(anchor.name, x, y);
// Update the location of the rest point of the combined spring system.
			member.springs.updateEquilibriumPoint();
// reset spring rest position.
			member.springs.resetOscillations();
		}
	}


	boolean exists(String memberName) {
		if (members.containsKey(memberName)) {
			return true;
		}
		return false;
	}


	public void addResemblence(String memberName, String groupName, Double resemblance) {
		Member member = getMember(memberName);
		if (member != null) {
			member.resemblances.put(groupName, resemblance);
		}
	}


/**
 * Calculates and stores the resemblances of groups and members.
 */
	public void calculateResemblances(GroupList groups) {
		Iterator j;
		double sum = 0;
		Vector members=sortedMembers;
		Member member=null;
		Group group=null;
		for (Iterator i = members.iterator(); i.hasNext(); ) {
			member= (Member) i.next();
			for (Iterator i2 = groups.groups.values().iterator(); i2.hasNext(); ) {
				group= (Group) i2.next();
				sum = 0;
				// Sums over direct parents only, whereas Member.getResemblance also counts
				// ancestor groups. The results here replace any cached values.
				for (j = member.getParents().iterator(); j.hasNext(); ) {
					sum += group.getProfile(((Group) j.next()).getName());
				}
				member.resemblances.put(group.getName(), new Double(sum));
System.out.println(member.getName() + " " + group.getName() + " " + sum);
			}
		}
	}


/**
 * A comparator for sorting objects according to their spring constant.
 */
	class MemberComparator implements Comparator {


		public int compare(Object object1, Object object2) {
			// Only exact Member instances are ordered. Any other pair compares equal, and
			// Collections.sort keeps such pairs in their existing order.
			if (object1.getClass().getName().equals("smg.VisualWho.Model.Member") && object2.getClass().getName().equals("smg.VisualWho.Model.Member")) {
				if ((((Member) object1).springs.totalSpringConstant) > (((Member) object2).springs.totalSpringConstant)) {
					return 1;
				} else if ((((Member) object1).springs.totalSpringConstant) < (((Member) object2).springs.totalSpringConstant)) {
					return -1;
				}
			}
			return 0;
		}

	}


}
