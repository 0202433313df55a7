/*
 * Checks a two-dimensional spring system whose point is pulled toward named anchor positions with
 * spring and damping constants. Times are wall-clock seconds, and updatePosition at a time far
 * past the start gives the rest position. The tests cover the rest point as the spring-weighted
 * centre, moving an anchor, damped motion from a starting point, changed constants with
 * serialization, and the system with no springs.
 */
package smg.Physics;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class MultipleSpringSystemTest
{
	static double now()
	{
		// The system takes times in seconds as doubles.
		return System.currentTimeMillis() * 0.001;
	}

	@Test
	public void restsAtTheSpringWeightedCentreOfItsAnchorsAndFollowsThem()
	{
		MultipleSpringSystem s = new MultipleSpringSystem();
		s.addSpring("a", 0, 0, 1, 0, 0, 0, 0.5);
		s.addSpring("b", 1, 0.5, 3, 0, 0, 0, 0.5 * Math.sqrt(3));
		s.resetOscillations();
		s.updatePosition(now() + 1000);
		// Weighted by constants 1 and 3, x = (0·1 + 1·3)/4 = 0.75 and y = (0·1 + 0.5·3)/4 = 0.375,
		// with a total constant of 4.
		assertEquals(0.75, s.getX(), 1e-9);
		assertEquals(0.375, s.getY(), 1e-9);
		assertEquals(4, s.totalSpringConstant, 1e-12);

		s.setSpringXY("a", 1, 1);
		// The rest point is recomputed only on updateEquilibriumPoint. With a at (1, 1), x = (1 +
		// 3)/4 = 1 and y = (1 + 1.5)/4 = 0.625.
		s.updateEquilibriumPoint();
		s.updatePosition(now() + 2000);
		assertEquals(1, s.getX(), 1e-9);
		assertEquals(0.625, s.getY(), 1e-9);
	}

	@Test
	public void startsWhereItIsAndSettlesWithDamping()
	{
		MultipleSpringSystem s = new MultipleSpringSystem();
		s.setX(0.1);
		s.setY(0.9);
		s.addSpring("a", 0.5, 0.5, 1, 0, 0, 0, 0.5);
		s.resetOscillations();
		double start = s.getStartTime();
		// At the start time the point is still where setX and setY put it.
		s.updatePosition(start);
		assertEquals(0.1, s.getX(), 1e-12);
		assertEquals(0.9, s.getY(), 1e-12);
		// moving right, towards the anchor, is a positive velocity
		s.updatePosition(start + 0.5);
		assertTrue(s.getX() > 0.1);
		assertEquals((s.getX() - 0.1) / 0.5, s.getVX(), 1e-9);
		s.updatePosition(start + 3);
		double early = Math.abs(s.getX() - 0.5);
		s.updatePosition(start + 30);
		// The distance to the anchor shrinks between 3 and 30 seconds and ends under 0.01.
		assertTrue(Math.abs(s.getX() - 0.5) < early);
		assertTrue(Math.abs(s.getX() - 0.5) < 0.01);
	}

	@Test
	public void changedConstantsDriveTheMotionAndTheSpringsAreSerialized() throws Exception
	{
		MultipleSpringSystem s = new MultipleSpringSystem();
		s.setX(0.1);
		s.setY(0.5);
		s.addSpring("a", 0.5, 0.5, 1, 0, 0, 0, 0.5);
		s.setSpringConstant("a", 4);
		s.setDampingConstant("a", 1);
		// The new constants take effect through updateEquilibriumPoint and resetOscillations
		// before motion is measured; the start offset is 0.1 - 0.5 = -0.4.
		s.updateEquilibriumPoint();
		s.resetOscillations();
		s.updatePosition(s.getStartTime() + 1);
		// k = 4 and b = 1: decay exp(-t/2), angular frequency sqrt(4 - 1/4)
		assertEquals(0.5 - 0.4 * Math.exp(-0.5) * Math.cos(Math.sqrt(3.75)), s.getX(), 1e-9);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(s);
		MultipleSpringSystem copy = (MultipleSpringSystem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The changed spring constant survives a serialization round trip.
		assertEquals(4, copy.getSpringConstant("a"), 0);
	}

	@Test
	public void withoutSpringsItSitsStillInTheMiddle()
	{
		MultipleSpringSystem s = new MultipleSpringSystem();
		s.addSpring("a", 0, 0, 1, 0, 0, 0, 0.5);
		s.removeSpring("a");
		s.updatePosition(now());
		// With its only spring removed, the point sits at (0.5, 0.5) with zero velocity and zero
		// total constant.
		assertEquals(0.5, s.getX(), 0);
		assertEquals(0.5, s.getY(), 0);
		assertEquals(0, s.getVX(), 0);
		assertEquals(0, s.totalSpringConstant, 0);
	}
}
