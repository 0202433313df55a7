/*
 * Stand-in for the Oracle database server. No Oracle server can be had here, so this JDBC driver
 * takes the program's jdbc:oracle:thin:@HOST:PORT:DATABASE URLs and hands every connection, with
 * the same user and password, on to an H2 database server at jdbc:h2:tcp://HOST:PORT/DATABASE.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
	static final String PREFIX = "jdbc:oracle:thin:@";

	static
	{
		try
		{
			DriverManager.registerDriver(new OracleDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String[] hostPortDatabase = url.substring(PREFIX.length()).split(":", -1);
		if (hostPortDatabase.length != 3)
			throw new SQLException("Not HOST:PORT:DATABASE: " + url);
		return DriverManager.getConnection("jdbc:h2:tcp://" + hostPortDatabase[0] + ":" + hostPortDatabase[1]
			+ "/" + hostPortDatabase[2], info);
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
