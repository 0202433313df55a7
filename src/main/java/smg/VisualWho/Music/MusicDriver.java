/*
 * Streams the laser hand position and the stage and model state as fixed twelve-byte packets over
 * a serial port to an external music generator. The constructor opens a port and wraps it in a
 * writer. The port is either the first free serial port or one the user picks from a dialog, set
 * to 38400 baud, 8 data bits, 1 stop bit and no parity. Laser callbacks store the latest hand
 * coordinates in slot 0 of the x and y arrays. Calling run starts a timer thread that about every
 * 100 ms builds a packet from those coordinates plus the stage and model and writes it, so that
 * thread and the laser callbacks share the coordinate arrays.
 */
package smg.VisualWho.Music;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

import medialab.LaserRangefinder.LaserEvent;
import medialab.LaserRangefinder.LaserListener;
import medialab.LaserRangefinder.LaserMotionListener;

import smg.VisualWho.Model.VisualWhoDataModel;
import smg.VisualWho.View.Stage;

public class MusicDriver implements LaserListener, LaserMotionListener
{
	/**
	 * Static, so the last port examined during a search is shared by every MusicDriver instance.
	 */
	static CommPortIdentifier portId;
	static Enumeration portList;
	SerialPort serialPort;
	Thread readThread;
	private MusicWriter musicWriter;
	private Stage stage;
	private VisualWhoDataModel vwd;
	private MusicTimer musicTimer;
	/**
	 * Only index 0 is read or written; 1000 means no hand present, the value restored on release
	 * and sent until the first press.
	 */
	int[] x = new int[]{1000,1000,1000,1000};
	int[] y = new int[]{1000,1000,1000,1000};
	
	/**
	 * When no port opens, this throws before stage and model are stored; if the port parameters
	 * are rejected, that exception is ignored and the port keeps its previous settings.
	 */
	public MusicDriver(boolean chooseserialport, VisualWhoDataModel vwd, Stage stage) throws MusicDriverNotConnectedException {
		serialPort = chooseSerialPort(chooseserialport);
		if (serialPort != null) {
			System.out.println("opening serial port: " + serialPort.getName() + "\n");
			try { serialPort.setSerialPortParams(38400,
                            SerialPort.DATABITS_8,
                            SerialPort.STOPBITS_1,
                            SerialPort.PARITY_NONE);}catch (UnsupportedCommOperationException e) {}
            // Creating the writer immediately writes a single "A" to the port, so that byte goes
            // out before any packet.
            musicWriter = new MusicWriter(serialPort);
            this.stage = stage;
            this.vwd = vwd;
		}
		else {
			throw new MusicDriverNotConnectedException("Couldn't find a free serial port");
		}

	}
	
	/**
	 * Sends one packet about every 100 ms.
	 */
	public void run() {
		 // Each call starts a new timer thread and replaces the stored reference, so stop only
		 // halts the most recently started timer.
		 musicTimer = new MusicTimer(100);
		new Thread(musicTimer).start();
	}
	
	public void stop() {
	    // Clearing running lets the loop exit at its next check, so at most one more packet may be
	    // sent after this.
	    if (musicTimer != null) musicTimer.running = false;
	    musicTimer = null;
	}
	
	public void close() {
	    this.stop();
	    // The timer is told to stop first, but the port is closed without waiting for the timer
	    // thread to end.
	    serialPort.close();
	}
	

	/** Set the model object of vwd */
	public void setVisualWhoDataModel(VisualWhoDataModel vwd) {
		this.vwd = vwd;
	}
	
	/**
	 * Returns an opened SerialPort or null: null when no unowned serial port exists, when the user
	 * cancels, or when the chosen port fails to open; in automatic mode it returns the first
	 * serial port that opens.
	 */
	private SerialPort chooseSerialPort(boolean chooseserialport) {
		if (chooseserialport) {
		    Vector portvector = new Vector();

			// collect all serial ports that are free for communication
	        portList = CommPortIdentifier.getPortIdentifiers();
	        while (portList.hasMoreElements()) {
	            portId = (CommPortIdentifier) portList.nextElement();
	            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
    	        	if (!portId.isCurrentlyOwned()) {
    	        		portvector.addElement(portId);
	        		}
	            }
	        }
	        if (portvector.size() == 0) {
	        	return null;
        	}
        	// Parallel arrays: portnames[i] is the name of portids[i], and the dialog preselects
        	// the first name.
        	CommPortIdentifier[] portids = (CommPortIdentifier[])(portvector.toArray(new CommPortIdentifier[0]));
        	Object[] portnames = new Object[portids.length];
        	for (int i = 0; i < portids.length; i++) {
        		portnames[i] = portids[i].getName();
        	}
        	Object selected = JOptionPane.showInputDialog(null, 
						"Choose the serial port that is connected\n to the music generator", 
						"Music Driver Port Selection",  JOptionPane.INFORMATION_MESSAGE,
						null, portnames, portnames[0]);  
			if (selected == null) {
				return null;
			}
			// The dialog returns only a name, so the identifier is found again by matching names;
			// open waits up to 2000 ms for the port.
			for (int i = 0; i < portids.length; i++) {
				if (selected.toString().equals(portids[i].getName())) {
					try {
						return (SerialPort) portids[i].open("VisualWhoMusicDriver", 2000);
					}
					catch (PortInUseException e) {}
				}
			}
			return null;
		}
		else {

			// enumerate through ports and find the one that's free for communication
			portList = CommPortIdentifier.getPortIdentifiers();
			// A port that throws PortInUseException is skipped and the search continues with the
			// next serial port.
			while (portList.hasMoreElements()) {
				portId = (CommPortIdentifier) portList.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					if (!portId.isCurrentlyOwned()) {
						try {
							
							return (SerialPort) portId.open("VisualWhoMusicDriver", 2000);
						}
						catch (PortInUseException e) {}
					}

				}
			}
			return null;
			
		}
	}
	
	/** Handle the event when the laser is pressed. */
	public void handPressed(LaserEvent lev)
	{		
		this.x[0] = lev.getX();
		this.y[0] = lev.getY();
	}
	/** Handle the event when the laser is released. */
	public void handReleased(LaserEvent lev)
	{
		// The reset value 1000 is sent as high byte 3 and low byte 232.
		this.x[0] = 1000;
		this.y[0] = 1000;
	}
	/** Handle the event when the laser is dragged. */
	public void handDragged(LaserEvent lev)
	{
		this.x[0] = lev.getX();
		this.y[0] = lev.getY();
	}
	/** Handle the event when the laser is clicked. */
	public void handClicked(LaserEvent lev) {}
	
	/**
	 * Builds the 12-byte packet; when stage or model is null, every byte after the 0xff 0xff
	 * header is zero.
	 */
	private byte[] getMusicDataPacket() {
		byte SpringVelocity = 0;
		byte SpringPosition = 0;
		byte XHigh = 0;
		byte XLow = 0;
		byte YHigh = 0;
		byte YLow = 0;
		byte OnScreen0 = 0; //each byte represents 8 bits
		byte OnScreen1 = 0; //each byte represents 8 bits
		byte Selected0 = 0;
		byte Selected1 = 0;
		if (stage != null && vwd != null) {
			
			// MAKE SpringPosition
			double tempPos = (vwd.getTotalSpringConstant()/10000.0) * 254;
			if (tempPos < 0.0) {
				SpringPosition = (byte)0;
			}
			else if (tempPos > 254) {
				SpringPosition = (byte)0xfe;
			}
			else {
				SpringPosition = (byte)tempPos;
			}

			// MAKE SpringVelocity
			double tempVel = vwd.getTotalVelocity() * 2.0;
			if (tempVel < 0.0) {
				SpringVelocity = (byte) 0;
			}
			else if (tempVel > 254) {
				SpringVelocity = (byte)0xfe;
			}
			else {
				SpringVelocity = (byte)tempVel;
			}
			
			// MAKE XLOW, XHIGH
			int tempX = x[0];
			// Negative coordinates become 0 and anything above 999 becomes 1000, so the value fits
			// two bytes; 700 is sent as high byte 2 and low byte 188.
			if (tempX < 0) tempX = 0;
			if (tempX > 999) tempX = 1000;
			XLow = (byte)(tempX % 256);
			XHigh = (byte)(tempX >> 8);
			
			// MAKE YLOW, YHIGH
			int tempY = y[0];
			if (tempY < 0) tempY = 0;
			if (tempY > 999) tempY = 1000;
			YLow = (byte)(tempY % 256);
			YHigh = (byte)(tempY >> 8);

			// MAKE ONSCREENLOW, ONSCREENHIGH
			int temp = 0;
			// Sets bit i for each of the first 10 groups that is on screen, so the array must hold
			// at least 10 entries; groups 0 and 3 on screen give 9, sent as 0 and 9.
			boolean[] temponscreen = stage.getOnscreenGroups();
			for (int i = 0; i < 10; i++) {
				if (temponscreen[i]) {
					temp = (int)(temp + Math.pow(2, i));
				}
			}
			OnScreen0 = (byte)(temp % 256);
			OnScreen1 = (byte)(temp >> 8);

			// MAKE SELECTEDLOW, SELECTEDHIGH
			temp = 0;
			int index = stage.getSelectedGroupIndex();
			// An index of -1 or lower sends zero; otherwise only bit index is set, and only
			// indices 0 to 15 fit the two bytes.
			if (index > -1) {
				temp = (int)(Math.pow(2, index));
			}
			Selected0 = (byte)(temp % 256);
			Selected1 = (byte)(temp >> 8);			
		}

		// Two-byte values go out high byte first, after the two 0xff header bytes.
		byte[] musicdatapacket = {(byte)0xff, (byte)0xff, //packet header 
								  XHigh, XLow, //laser X position 
								  YHigh, YLow, //laser Y position
								  OnScreen1, OnScreen0, //on screen flags, one bit per group
								  Selected1, Selected0, //The flag for the group that is selected (active)
								  SpringPosition, //position of the spring
								  SpringVelocity //total velocity
		};
		return musicdatapacket;
		
		
	}
	private class MusicTimer implements Runnable {
		int sleeptime = 100;
		/**
		 * Volatile so that a change made by stop on another thread is seen by this loop.
		 */
		volatile boolean running = true;
		public MusicTimer(int n) {
			sleeptime = n;
		}
		public void run() {
			while (running) {
				byte[] datapacket = getMusicDataPacket();
				if (musicWriter != null) {
				  musicWriter.send(datapacket);
			    }
				// An interrupt only cuts the sleep short; the loop continues until running is
				// false.
				try {Thread.currentThread().sleep(sleeptime);} catch(InterruptedException e) {}
			}
		}
	}
	/**
	 * Wraps the port's output stream; every send method ignores IOExceptions from writing.
	 */
	private class MusicWriter {
		SerialPort serialPort;
		OutputStream outputstream;
		public MusicWriter(SerialPort serialport) {
		        serialPort = serialport;
		        try {
		        	outputstream = serialPort.getOutputStream();
	        	}
	        	catch (IOException e) {}
				send("A");
				try{Thread.currentThread().sleep(1);} catch(InterruptedException e){}
		}
		public void send(String s) {
			try {
				outputstream.write(s.getBytes());
			}
	        catch (IOException e) {}
		}
		public void send(char s) {
			try {
				outputstream.write((byte)s);
			}
	        catch (IOException e) {}
		}
		/**
		 * Writes the packet one byte at a time in array order.
		 */
		public void send(byte[] data) {
			try {
				for (int i = 0; i < data.length; i++) {
					outputstream.write(data[i]);
				}
			}
	        catch (IOException e) {}
		}
	}

}
