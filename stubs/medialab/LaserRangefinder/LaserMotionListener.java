/*
 * Stand-in for the laser rangefinder device's driver library (see LaserDriver).
 */
package medialab.LaserRangefinder;

public interface LaserMotionListener
{
	public void handDragged(LaserEvent evt);
}
