/*
 * Stand-in for the laser rangefinder device. No device can be had here, so this driver replays
 * recorded hand events from the file named by the system property "laser.events", one event a
 * line: "pressed|dragged|released|clicked HAND X Y", with HAND counted from 1 and X, Y from 0 to
 * 1000. Without the property or a readable file no rangefinder is connected.
 */
package medialab.LaserRangefinder;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class LaserDriver implements Runnable
{
	/** Pause between two replayed events, in milliseconds. */
	static final int PAUSE = 50;

	private File events;
	private Vector laserListeners = new Vector();
	private Vector laserMotionListeners = new Vector();
	private Container source = new Container();
	private volatile boolean running = false;

	/**
	 * The two settings of the device are not used by the replay.
	 */
	public LaserDriver(boolean setting1, boolean setting2) throws RangefinderNotConnectedException
	{
		String name = System.getProperty("laser.events");
		if (name == null || !new File(name).canRead())
			throw new RangefinderNotConnectedException("No laser rangefinder connected");
		events = new File(name);
	}

	public void addLaserListener(LaserListener l)
	{
		laserListeners.addElement(l);
	}

	public void addLaserMotionListener(LaserMotionListener l)
	{
		laserMotionListeners.addElement(l);
	}

	public void setThreshold(int threshold)
	{
		System.out.println("laser threshold set to " + threshold);
	}

	public void calibrateLaser()
	{
		System.out.println("laser calibrated");
	}

	/** Starts replaying the events on a thread of their own. */
	public void runStandard()
	{
		running = true;
		new Thread(this).start();
	}

	public void close()
	{
		running = false;
	}

	public void run()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(events));
			String line;
			while (running && (line = reader.readLine()) != null)
			{
				StringTokenizer tokens = new StringTokenizer(line);
				if (tokens.countTokens() != 4)
					continue;
				String kind = tokens.nextToken();
				int hand = Integer.parseInt(tokens.nextToken());
				int x = Integer.parseInt(tokens.nextToken());
				int y = Integer.parseInt(tokens.nextToken());
				dispatch(kind, hand, x, y);
				try { Thread.sleep(PAUSE); } catch (InterruptedException e) {}
			}
			reader.close();
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}

	private void dispatch(String kind, int hand, int x, int y)
	{
		if (kind.equals("dragged"))
		{
			LaserEvent evt = new LaserEvent(source, MouseEvent.MOUSE_DRAGGED, hand, x, y);
			for (int i = 0; i < laserMotionListeners.size(); i++)
				((LaserMotionListener) laserMotionListeners.elementAt(i)).handDragged(evt);
			return;
		}
		for (int i = 0; i < laserListeners.size(); i++)
		{
			LaserListener l = (LaserListener) laserListeners.elementAt(i);
			if (kind.equals("pressed"))
				l.handPressed(new LaserEvent(source, MouseEvent.MOUSE_PRESSED, hand, x, y));
			else if (kind.equals("released"))
				l.handReleased(new LaserEvent(source, MouseEvent.MOUSE_RELEASED, hand, x, y));
			else if (kind.equals("clicked"))
				l.handClicked(new LaserEvent(source, MouseEvent.MOUSE_CLICKED, hand, x, y));
		}
	}
}
