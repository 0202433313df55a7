/*
 * Checks that the model keeps its two values and extent inside the bounds: bad constructor
 * arguments are refused, setters clamp and carry the other value along, and unchanged range
 * properties fire no event.
 */
package smg.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class DefaultDoubleBoundedRangeModelTest
{
	/**
	 * Renders all five properties in one string, so one assertion checks the whole state.
	 */
	static String values(DoubleBoundedRangeModel m)
	{
		return m.getMinValue() + ".." + m.getMaxValue() + " extent " + m.getExtent() + " in " + m.getMinimum() + ".." + m.getMaximum();
	}

	@Test
	public void constructorRejectsValuesOutsideTheBoundsOrOutOfOrder()
	{
		// Each row is minValue, maxValue, extent, minimum, maximum and breaks one rule: value
		// order, the lower bound, 95 + 10 past 100, or bound order.
		int[][] bad = {{50, 40, 0, 0, 100}, {-1, 40, 0, 0, 100}, {10, 95, 10, 0, 100}, {10, 20, 0, 100, 0}};
		for (int[] b : bad) {
			try {
				new DefaultDoubleBoundedRangeModel(b[0], b[1], b[2], b[3], b[4]);
				fail("accepted " + java.util.Arrays.toString(b));
			} catch (IllegalArgumentException e) {}
		}
	}

	@Test
	public void movingOneValuePastTheOtherCarriesItAlongWithinTheBounds()
	{
		DefaultDoubleBoundedRangeModel m = new DefaultDoubleBoundedRangeModel(10, 50, 10, 0, 100);
		// The max value can reach only 100 - 10 = 90, so both values stop there.
		m.setMinValue(95);
		assertEquals("90..90 extent 10 in 0..100", values(m));
		m.setMaxValue(20);
		assertEquals("20..20 extent 10 in 0..100", values(m));
		m.setMaxValue(-5);
		assertEquals("0..0 extent 10 in 0..100", values(m));
		m.setValues(-10, 200);
		assertEquals("0..90 extent 10 in 0..100", values(m));
		m.setValues(95, 100);
		assertEquals("90..90 extent 10 in 0..100", values(m));
		m.setValues(60, 40);
		assertEquals("40..40 extent 10 in 0..100", values(m));
	}

	@Test
	public void rangePropertiesWidenTheBoundsAndNotifyOnlyOnChange()
	{
		DefaultDoubleBoundedRangeModel m = new DefaultDoubleBoundedRangeModel();
		int[] events = {0};
		m.addChangeListener(e -> events[0]++);
		m.setRangeProperties(-20, 150, 5, 0, 100, false);
		assertEquals("-20..150 extent 0 in -20..150", values(m));
		assertEquals(1, events[0]);
		m.setRangeProperties(-20, 150, 0, -20, 150, false);
		assertEquals(1, events[0]);
	}
}
