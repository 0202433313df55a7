/*
 * Stand-in for the serial ports of the javax.comm library (see CommPortIdentifier). A file takes
 * any line settings.
 */
package javax.comm;

public class SerialPort extends CommPort
{
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	SerialPort(CommPortIdentifier identifier)
	{
		super(identifier);
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException
	{
	}
}
