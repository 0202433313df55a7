/*
 * Stand-in for the serial ports of the javax.comm library (see CommPortIdentifier).
 */
package javax.comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class CommPort
{
	private CommPortIdentifier identifier;
	private OutputStream out;

	CommPort(CommPortIdentifier identifier)
	{
		this.identifier = identifier;
	}

	public String getName()
	{
		return identifier.getName();
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		// Writes to the file at the port's name, not to a serial device as javax.comm does.
		if (out == null)
			out = new FileOutputStream(identifier.getName());
		return out;
	}

	public synchronized void close()
	{
		try
		{
			if (out != null)
				out.close();
		}
		catch (IOException e) {}
		identifier.owned = false;
	}
}
