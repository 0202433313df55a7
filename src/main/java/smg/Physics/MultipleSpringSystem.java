package smg.Physics;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Represents a model of a multiple spring system in 2D space with damping.
 */
public class MultipleSpringSystem implements Serializable {

	/**
	 * Seconds since the epoch, set by resetOscillations. updatePosition measures time from here.
	 */
	private double startTime      = 0;    // System start time.
	private double x, y;                  // Current coordinates.
	private double lastStepTime   = 0;    // The last time the position was calculated.
	private double restX = 0;
	private double restY = 0;    // The coordinates of the restable point.
	private double displacementX, displacementY;  // The displacement.
	private double initX, initY;                  // The initial coordinates.
	private double vx, vy;                  // The current velocity.
	private double lastTime       = 0;  // The last time the position was calculated, in seconds since startTime.
	/**
	 * exponentialTerm is -b/2 for the summed damping constant b. Both terms are set only by
	 * updateTerms, which runs whenever a spring is added or removed or its constants change.
	 */
	private double exponentialTerm;     // A constant based on the damping constant.
	private double cosineTerm;          // A constant based on damping and spring constant.
/**
 * The combined spring constant.
 */
	public double totalSpringConstant = 0;
/**
 * The combined damping constant.
 */
	public double totalDampingConstant = 0;

/**
 * The springs. A <code>Hashtable</code> of <code>Spring</code> objects mapped to their anchor (<code>Group</code>) names (<code>String</code>s).
 */
	public Hashtable springs = new Hashtable();


/**
 * Checks to see if a spring with the given anchor name exists in this system.
 * @param anchorName the name of the anchor.
 */
	public boolean existsSpring(String anchorName) {
		return springs.containsKey(anchorName);
	}


/**
 * Add a new spring to the system.
 * @param anchorName the name of the anchor that this spring is attached to.
 * @param anchorX the x coordinate of the anchor end of the spring.
 * @param anchorY the y coordinate of the anchor end of the spring.
 * @param springConstant the spring constant of the spring.
 * @param itemX unused.
 * @param itemY unused.
 * @param dummyLength unused.
 * @param dampingConstant the damping constant of the spring.
 */
	public void addSpring(String anchorName, double anchorX, double anchorY, double springConstant, double itemX, double itemY, double dummyLength, double dampingConstant) {
// Create the new spring.
		Spring newSpring = new Spring();
		newSpring.name = anchorName;
		newSpring.x = anchorX;
		newSpring.y = anchorY;
		newSpring.springConstant = springConstant;
		newSpring.dampingConstant = dampingConstant;
// Add it.
		springs.put(anchorName, newSpring);
// Update terms.
		updateTerms();
// Update the rest position.
		updateEquilibriumPoint();
		// Totals, terms and the rest point are all recomputed before timing restarts, so the next
		// updatePosition uses the new spring.
		startOscillations();
	}


/**
 * Remove a spring from the system.
 * @param anchorName the name of the spring's anchor end.
 */
	public void removeSpring(String anchorName) {
// Remove the spring.
		springs.remove(anchorName);
// Update terms.
		updateTerms();
// Update the rest position.
		updateEquilibriumPoint();
		startOscillations();
	}


/**
 * Calculates the combined spring and damping constants and a few other terms concerned with the particles motion.
 */
	private void updateTerms() {
		Spring tmpSpring;
// k and b.
		totalSpringConstant = 0;
		totalDampingConstant = 0;
// Don't forget these.
		exponentialTerm = 0;
		cosineTerm = 0;
// If we have some springs we need to perform the calculation.
		if (springs.size() > 0) {
// Compute combined spring constant and damping constant.
			for (Enumeration e = springs.elements(); e.hasMoreElements(); ) {
				tmpSpring = (Spring) e.nextElement();
				totalDampingConstant += tmpSpring.dampingConstant;
				totalSpringConstant += tmpSpring.springConstant;
			}
// Don't forget these.
			exponentialTerm = totalDampingConstant * (-0.5);
			// Angular frequency of a unit-mass damped oscillator, sqrt(k - b*b/4). It needs k >=
			// b*b/4, since otherwise sqrt gives NaN. Example: k = 1 and b = 1 give exponentialTerm
			// -0.5 and cosineTerm sqrt(0.75), about 0.866.
			cosineTerm = Math.sqrt((-0.25 * Math.pow(totalDampingConstant, 2)) + totalSpringConstant);
		}
	}


/**
 * Sets the named spring's new x coordinate. No position updat is performed.
 * @param anchorName the name of the spring.
 * @param x the spring's new x coordinate.
 */
	public void setSpringX(String anchorName, double x) {
		Spring tmpSpring;
		tmpSpring = (Spring) springs.get(anchorName);
		if (tmpSpring != null) {
			tmpSpring.x = x;
		}
	}


/**
 * Sets the named spring's new y coordinate. No position updat is performed.
 * @param anchorName the name of the spring.
 * @param y the spring's new y coordinate.
 */
	public void setSpringY(String anchorName, double y) {
		Spring tmpSpring;
		tmpSpring = (Spring) springs.get(anchorName);
		if (tmpSpring != null) {
			tmpSpring.y = y;
		}
	}


/**
 * Sets the named spring's new x and y coordinates. No position updat is performed.
 * @param anchorName the name of the spring.
 * @param x the spring's new x coordinate.
 * @param y the spring's new y coordinate.
 */
	public void setSpringXY(String anchorName, double x, double y) {
		Spring tmpSpring;
		// Unknown names are ignored. The rest point moves only after updateEquilibriumPoint.
		tmpSpring = (Spring) springs.get(anchorName);
		if (tmpSpring != null) {
			tmpSpring.x = x;
			tmpSpring.y = y;
		}
	}


/**
 * Sets the named spring's new constant.
 * @param anchorName the name of the spring.
 * @param springConstant the spring's new spring constant.
 */
	public void setSpringConstant(String anchorName, double springConstant) {
		Spring tmpSpring;
		tmpSpring = (Spring) springs.get(anchorName);
		if (tmpSpring != null) {
			// Totals and the decay and frequency terms follow the new constant; the rest point
			// needs updateEquilibriumPoint.
			tmpSpring.springConstant = springConstant;
			updateTerms();
		}
	}


/**
 * Sets the named spring's new damping constant.
 * @param anchorName the name of the spring.
 * @param dampingConstant the spring's new damping constant.
 */
	public void setDampingConstant(String anchorName, double dampingConstant) {
		Spring tmpSpring;
		tmpSpring = (Spring) springs.get(anchorName);
		if (tmpSpring != null) {
			tmpSpring.dampingConstant = dampingConstant;
			updateTerms();
		}
	}


/**
 * Sets the object's x coordinate. Used when first created.
 * @param x the objects new x coordinate.
 */
	public void setX(double x) {
		this.x = x;
		// This also moves the initial point, so the next oscillation starts from this x.
		this.displacementX = this.x;
		this.initX = this.x;
	}


/**
 * Sets the object's y coordinate. Used when first created.
 * @param y the objects new y coordinate.
 */
	public void setY(double y) {
		this.y = y;
		this.displacementY = this.y;
		this.initY = this.y;
	}


/**
 * Returns the specified spring's spring constant. -1 is returned on error.
 * @param anchorName the spring's attachment name.
 * @return the spring constant.
 */
	public double getSpringConstant(String anchorName) {
		Spring tmpSpring;
		tmpSpring = (Spring) springs.get(anchorName);
		if (tmpSpring != null) {
			return tmpSpring.springConstant;
		}
		// -1 also means there is no spring of that name. It cannot be told apart from a stored
		// constant of -1.
		return -1;
	}


/**
 * Returns the specified spring's damping constant. -1 is returned on error.
 * @param anchorName the spring's attachment name.
 * @return the damping onstant.
 */
	public double getDampingConstant(String anchorName) {
		Spring tmpSpring;
		tmpSpring = (Spring) springs.get(anchorName);
		if (tmpSpring != null) {
			return tmpSpring.dampingConstant;
		}
		return -1;
	}


/**
 * Returns the system start time.
 */
	public double getStartTime() {
		return startTime;
	}


/**
 * Returns the current system time - start time.
 */
	public double getCurrentTime() {
		// Seconds, with millisecond resolution.
		return ((System.currentTimeMillis()) * 0.001 - startTime);
	}


/**
 * Returns the object's current x coordinate. 
 */
	public double getX() {
		return x;
	}


/**
 * Returns the object's current y coordinate. 
 */
	public double getY() {
		return y;
	}


/**
 * Returns the object's current x velocity. 
 */
	public double getVX() {
		return vx;
	}


/**
 * Returns the object's current y velocity. 
 */
	public double getVY() {
		return vy;
	}


/**
 * Restarts the oscillation timing from the current start time.
 */
	public void startOscillations() {
		// startTime and the initial point stay as they are, so the curve is recomputed against the
		// new rest point without restarting its clock.
		lastTime = 0;
		lastStepTime = 0;
	}


/**
 * Reset the start time to the current time and set the object at its current (x,y) coordinates.
 */
	public void resetOscillations() {
		startTime = (System.currentTimeMillis()) * 0.001;
		lastTime = 0;
		lastStepTime = 0;
		// The current position becomes the new starting displacement, so the motion carries on
		// from where the particle is without a jump.
		initX = x;
		initY = y;
	}


/**
 * Recalulates the equilibrium point given spring positions.
 */
	public void updateEquilibriumPoint() {
		Spring tmpSpring;
// Restable point.
		restX = 0;
		restY = 0;
// Combined constants.
		totalSpringConstant = 0;
		totalDampingConstant = 0;
// If we have some springs we need to perform the calculation.
		if (springs.size() > 0) {
// Compute the weighted position sums and the combined constants.
			for (Enumeration e = springs.elements(); e.hasMoreElements(); ) {
// Get spring.
				tmpSpring = (Spring) e.nextElement();
// Sum.
				restX += tmpSpring.x * tmpSpring.springConstant;
				restY += tmpSpring.y * tmpSpring.springConstant;
// Sum spring constants and damping constants.
				totalSpringConstant += tmpSpring.springConstant;
				totalDampingConstant += tmpSpring.dampingConstant;
			}
// Centroid coordinates.
			restX = restX / totalSpringConstant;
			restY = restY / totalSpringConstant;
		} else {
// Nothing to go on.
			restX = 0.5;
			restY = 0.5;
		}
	}


/**
 * Returns the anchor name of the spring if teh given coordinates match it.
 * @param x the x coordinate of the possible anchor.
 * @param y the y coordinate of the possible anchor.
 * @return the anchor's name if found else <code>null</code>.
 */
	public String getNameOfSpring(double x, double y) {
		Spring tmpSpring;
// For each spring.
		for (Iterator e = springs.values().iterator(); e.hasNext(); ) {
// Get the spring.
			tmpSpring = (Spring) e.next();
// Check.
			if (tmpSpring.x == x && tmpSpring.y == y) {
				return tmpSpring.name;
			}
		}
		return null;
	}


/**
 * Perform simulation.
 * @param currentTime the current system time.
 */
	public void updatePosition(double currentTime) {
		double offsetX, offsetY;
		double dt;
		double newX, newY;
		// These locals hide the fields of the same name.
		double displacementX, displacementY;
// Do we have any springs?
		if (springs.size() > 0 && totalSpringConstant > 0) {	// the total should be > 0 if we have a spring.
// Compute displacement.
			displacementX = initX - restX;
			displacementY = initY - restY;
// System time.
			currentTime -= startTime;
// Damping
			offsetX = displacementX * Math.exp(exponentialTerm * currentTime) * Math.cos(cosineTerm * currentTime);
			offsetY = displacementY * Math.exp(exponentialTerm * currentTime) * Math.cos(cosineTerm * currentTime);
// New position.
			newX = restX + offsetX;
			newY = restY + offsetY;
// Time elapsed.
			dt = (currentTime - lastTime);
			// dt becomes the reciprocal of the step. Two calls with the same time give an infinite
			// value.
			dt = (1 / dt);
// Update the new velocity.
			vx = (newX - x) * dt;
			vy = (newY - y) * dt;
// Update the new position.
			x = newX;
			y = newY;
// Update last time.
			lastTime = currentTime;
		} else {
			// Stores elapsed time, the same as the branch above.
			lastTime = currentTime - startTime;
// Set particle at center.
			x = 0.5;
			y = 0.5;
// No velocity.
			vx = 0;
			vy = 0;
		}
	}


/**
 * Represents a spring.
 */
	private class Spring implements Serializable {
/**
 * The name of the spring's anchor.
 */
		String name;
/**
 * The spring's spring constnat.
 */
		double springConstant;
/**
 * The spring's x coordinate.
 */
		double x;
/**
 * The spring's y coordinate.
 */
		double y;
/**
 * The spring's damping constant.
 */
		double dampingConstant;


/**
 * Returns String representation of this object.
 */
		public String toString() {
			StringBuffer stringBuffer = new StringBuffer("[");
			stringBuffer.append("name=").append(name);
			stringBuffer.append(" x=").append(x).append(" y=").append(y);
			stringBuffer.append(" springConstant=").append(springConstant);
			stringBuffer.append(" dampingConstant=").append(dampingConstant).append("]");
			return new String(stringBuffer);
		}
	}

}
