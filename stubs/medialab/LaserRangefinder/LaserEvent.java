/*
 * Stand-in for the laser rangefinder device's driver library (see LaserDriver).
 */
package medialab.LaserRangefinder;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A hand seen by the rangefinder. Hands are counted from 1; x and y run from 0 to 1000.
 */
public class LaserEvent extends MouseEvent
{
	private int hand;

	public LaserEvent(Component source, int id, int hand, int x, int y)
	{
		super(source, id, System.currentTimeMillis(), 0, x, y, 1, false);
		this.hand = hand;
	}

	public int getHand()
	{
		return hand;
	}
}
