/*
 * Stand-in for the laser rangefinder device's driver library (see LaserDriver).
 */
package medialab.LaserRangefinder;

public interface LaserListener
{
	public void handPressed(LaserEvent evt);
	public void handReleased(LaserEvent evt);
	public void handClicked(LaserEvent evt);
}
