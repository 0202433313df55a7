/*
 * Stand-in for the serial ports of the javax.comm library (see CommPortIdentifier).
 */
package javax.comm;

public class PortInUseException extends Exception
{
}
