/*
 * Stand-in for the serial ports of the javax.comm library, which no registry serves. The serial
 * ports are the files (or FIFOs) whose paths the system property "serial.ports" lists, separated
 * by commas; a port's output stream writes to its file. Without the property there is no port.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;

	/** One identifier a path, so that ownership lasts from one listing to the next. */
	private static Hashtable identifiers = new Hashtable();

	private String name;
	boolean owned = false;

	private CommPortIdentifier(String name)
	{
		this.name = name;
	}

	public static synchronized Enumeration getPortIdentifiers()
	{
		Vector ports = new Vector();
		StringTokenizer paths = new StringTokenizer(System.getProperty("serial.ports", ""), ",");
		while (paths.hasMoreTokens())
		{
			String path = paths.nextToken().trim();
			if (!identifiers.containsKey(path))
				identifiers.put(path, new CommPortIdentifier(path));
			ports.addElement(identifiers.get(path));
		}
		return ports.elements();
	}

	public int getPortType()
	{
		return PORT_SERIAL;
	}

	public String getName()
	{
		return name;
	}

	public boolean isCurrentlyOwned()
	{
		return owned;
	}

	public synchronized CommPort open(String owner, int timeout) throws PortInUseException
	{
		if (owned)
			throw new PortInUseException();
		owned = true;
		return new SerialPort(this);
	}
}
