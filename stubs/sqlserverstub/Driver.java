// Stand-in for SQL Server: a JDBC driver for URLs jdbc:sqlserverstub:<rest> that opens jdbc:<rest>
// (H2 in MSSQLServer mode), defines the T-SQL functions H2 lacks, and passes every SQL text through
// Translator, so the T-SQL that H2 cannot run is rewritten before H2 sees it; a blank string parameter
// for a number becomes 0, as SQL Server converts it, and a DECFLOAT result reads as SQL Server's float.
package sqlserverstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public final class Driver implements java.sql.Driver {

	public static final String PREFIX = "jdbc:sqlserverstub:";

	/** H2 aliases for the T-SQL functions, bodies in Functions. */
	private static final String[] FUNCTIONS = {
		"CREATE ALIAS IF NOT EXISTS PATINDEX DETERMINISTIC FOR 'sqlserverstub.Functions.patindex'",
		"CREATE ALIAS IF NOT EXISTS SQLSERVER_SUBSTRING DETERMINISTIC FOR 'sqlserverstub.Functions.substring'"
	};
	private static final Set<String> STATEMENT_SQL = Set.of("execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
	private static final Set<String> CONNECTION_SQL = Set.of("prepareStatement", "prepareCall", "nativeSQL");

	static {
		try {
			DriverManager.registerDriver(new Driver());
		}
		catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String strURL, Properties info) throws SQLException {
		if (!acceptsURL(strURL))
			return null;
		try {
			Class.forName("org.h2.Driver");
		}
		catch (ClassNotFoundException e) {
			// another driver may serve jdbc:<rest>
		}
		Connection conn = DriverManager.getConnection("jdbc:" + strURL.substring(PREFIX.length()), info);
		if ("H2".equals(conn.getMetaData().getDatabaseProductName())) {
			try (Statement stmt = conn.createStatement()) {
				for (String strSQL : FUNCTIONS)
					stmt.execute(strSQL);
			}
		}
		return wrap(Connection.class, conn, conn, null);
	}

	/**
	 * A proxy of target that translates the SQL handed to it: the Connection (connProxy null) or one of
	 * its Statements (connProxy the Connection proxy, which getConnection returns), or of a ResultSet of
	 * theirs, whose getString reads as SQL Server's. conn is the real one.
	 */
	private static <T> T wrap(Class<T> type, Object target, Connection conn, Connection connProxy) {
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				String strName = m.getName();
				if (strName.equals("equals") && args != null && args.length == 1)
					return proxy == args[0];
				if (strName.equals("hashCode") && args == null)
					return System.identityHashCode(proxy);
				if (args != null && args.length > 0 && args[0] instanceof String
						&& (connProxy == null ? CONNECTION_SQL : STATEMENT_SQL).contains(strName))
					args[0] = Translator.translate((String) args[0], conn);
				if (strName.equals("getConnection") && connProxy != null)
					return connProxy;
				if (strName.equals("setString") && target instanceof PreparedStatement && blankToZero((PreparedStatement) target, args))
					return null;
				Object ret;
				try {
					ret = m.invoke(target, args);
				}
				catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (connProxy == null && ret instanceof Statement && Statement.class.isAssignableFrom(m.getReturnType()))
					return wrap(m.getReturnType(), ret, conn, (Connection) proxy);
				if (ret instanceof ResultSet)
					return wrap(ResultSet.class, ret, conn, connProxy);
				if (strName.equals("getString") && ret != null && target instanceof ResultSet)
					return floatText((ResultSet) target, args[0], (String) ret);
				return ret;
			}
		};
		return type.cast(Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {type}, h));
	}

	/**
	 * SQL Server turns a blank string parameter into 0 for an integer or float column; H2 raises a
	 * conversion error. Sets 0 instead of such a blank and returns true; false for anything else.
	 */
	private static boolean blankToZero(PreparedStatement pstmt, Object[] args) throws SQLException {
		if (!(args[1] instanceof String) || ((String) args[1]).trim().length() > 0)
			return false;
		int iType = pstmt.getParameterMetaData().getParameterType((Integer) args[0]);
		if (iType == Types.TINYINT || iType == Types.SMALLINT || iType == Types.INTEGER || iType == Types.BIGINT)
			pstmt.setLong((Integer) args[0], 0L);
		else if (iType == Types.FLOAT || iType == Types.REAL || iType == Types.DOUBLE)
			pstmt.setDouble((Integer) args[0], 0d);
		else
			return false;
		return true;
	}

	/**
	 * SQL Server gives SUM and AVG of a float column as float, whose text is "3000.0"; H2 gives DECFLOAT, whose
	 * text is "3E+3". strValue, the text of column col of rs, as SQL Server's float reads when it is DECFLOAT.
	 */
	private static String floatText(ResultSet rs, Object col, String strValue) throws SQLException {
		int iCol = col instanceof Integer ? (Integer) col : rs.findColumn((String) col);
		return "DECFLOAT".equals(rs.getMetaData().getColumnTypeName(iCol)) ? Double.toString(Double.parseDouble(strValue)) : strValue;
	}

	public boolean acceptsURL(String strURL) {
		return strURL != null && strURL.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String strURL, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
