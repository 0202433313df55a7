/*
 * Stand-in for the laser rangefinder device's driver library (see LaserDriver).
 */
package medialab.LaserRangefinder;

public class RangefinderNotConnectedException extends Exception
{
	public RangefinderNotConnectedException(String message)
	{
		super(message);
	}
}
