// Stand-in for SQL Server: rewrites the T-SQL forms H2 cannot run into H2 SQL with the same effect.
// UPDATE t SET ... FROM ... [WHERE ...] becomes a MERGE, and SUBSTRING( calls go to the T-SQL version.
// INSERT INTO t [(cols)] SELECT ...: a float or decimal value put into an integer column is truncated, as
// SQL Server converts it (H2 rounds it). 'M/D/YYYY' dates inserted into DATE columns take H2's form.
// Anything else passes through unchanged.
package sqlserverstub;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Translator {

	private static final String NAME = "(?:\\[[^\\]]*\\]|\"[^\"]*\"|[\\w$#@]+)(?:\\s*\\.\\s*(?:\\[[^\\]]*\\]|\"[^\"]*\"|[\\w$#@]+))*";
	private static final Pattern UPDATE_FROM = Pattern.compile("^\\s*update\\s+(" + NAME + ")\\s+set\\s+(.*?)\\bfrom\\b(.*?)(?:\\bwhere\\b(.*?))?[\\s;]*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	// one table reference of a FROM clause: name or (derived table), then an optional alias
	private static final Pattern TABLE_REF = Pattern.compile("(?:^|\\bjoin\\b|,)\\s*(" + NAME + "|\\(_*\\))(?:\\s+(?:as\\s+)?(?!(?:on|join|inner|left|right|full|cross|outer|where|with)\\b)([\\w$#@]+|\\[[^\\]]*\\]))?",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern INSERT_SELECT = Pattern.compile("^\\s*insert\\s+into\\s+(" + NAME + ")\\s*(\\([_\\s]*\\))?\\s*(select\\s+(?:distinct\\s+)?(?:top\\s+\\d+\\s+)?)(.*?)\\bfrom\\b.*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	// a select item that ends in an alias (x AS a, x a), which is left as it is
	private static final Pattern ALIASED = Pattern.compile("(?:.*\\bas\\s+\\S+|.*[\\w)\\]'\"]\\s+(?!end$)[\\w$#@]+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern INSERT_VALUES = Pattern.compile("^\\s*insert\\s+into\\s+(" + NAME + ")\\s*\\(([^()]*)\\)\\s*values\\s*\\((.*)\\)[\\s;]*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern MDY_DATE = Pattern.compile("'(\\d{1,2})/(\\d{1,2})/(\\d{4})'");
	private static final Pattern SUBSTRING = Pattern.compile("(?<![\\w$#@.\\]\"])substring(?=\\s*\\()", Pattern.CASE_INSENSITIVE);

	private Translator() {
	}

	/** The H2 form of strSQL; conn (may be null) is asked for column types of UPDATE targets. */
	public static String translate(String strSQL, Connection conn) throws SQLException {
		if (strSQL == null)
			return null;
		String strMasked = mask(strSQL);
		if (SUBSTRING.matcher(strMasked).find()) {
			StringBuilder sb = new StringBuilder(strSQL);
			Matcher m = SUBSTRING.matcher(strMasked);
			List<int[]> lHits = new ArrayList<>();
			while (m.find())
				lHits.add(new int[] {m.start(), m.end()});
			for (int i = lHits.size() - 1; i >= 0; --i)
				sb.replace(lHits.get(i)[0], lHits.get(i)[1], "SQLSERVER_SUBSTRING");
			strSQL = sb.toString();
			strMasked = mask(strSQL);
		}
		String strUpd = updateFrom(strSQL, strMasked, conn);
		if (strUpd == null)
			strUpd = insertSelect(strSQL, strMasked, conn);
		if (strUpd == null)
			strUpd = insertDates(strSQL, strMasked, conn);
		return strUpd == null ? strSQL : strUpd;
	}

	/**
	 * INSERT INTO T (c, ...) VALUES (v, ...) with a 'M/D/YYYY' literal for a DATE or TIMESTAMP column: SQL Server
	 * (us_english) reads it as month/day/year, H2 refuses it; it becomes 'YYYY-MM-DD'. Returns null when none.
	 */
	static String insertDates(String strSQL, String strMasked, Connection conn) throws SQLException {
		Matcher m = INSERT_VALUES.matcher(strMasked);
		if (!m.matches() || !MDY_DATE.matcher(strSQL).find())
			return null;
		String[] astrCols = strSQL.substring(m.start(2), m.end(2)).split(",");
		String strTop = depthMask(strMasked.substring(m.start(3), m.end(3)));
		List<int[]> lValues = new ArrayList<>();
		for (int i = 0, iStart = 0; i <= strTop.length(); ++i) {
			if (i == strTop.length() || strTop.charAt(i) == ',') {
				lValues.add(new int[] {m.start(3) + iStart, m.start(3) + i});
				iStart = i + 1;
			}
		}
		if (lValues.size() != astrCols.length)
			return null;
		StringBuilder sb = new StringBuilder(strSQL);
		boolean bolChanged = false;
		for (int i = lValues.size() - 1; i >= 0; --i) {
			Matcher d = MDY_DATE.matcher(strSQL.substring(lValues.get(i)[0], lValues.get(i)[1]).trim());
			if (!d.matches())
				continue;
			int iType = columnType(conn, strSQL.substring(m.start(1), m.end(1)), astrCols[i].trim());
			if (iType != Types.DATE && iType != Types.TIMESTAMP)
				continue;
			sb.replace(lValues.get(i)[0], lValues.get(i)[1], String.format("'%s-%02d-%02d'", d.group(3),
					Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2))));
			bolChanged = true;
		}
		return bolChanged ? sb.toString() : null;
	}

	/**
	 * UPDATE T SET c = e, ... FROM &lt;from&gt; [WHERE w] runs in T-SQL as: take the rows of the FROM/JOIN
	 * query, the target T being the FROM entry named T or aliased T (or joined in when FROM lacks it),
	 * and update those T rows with e computed on that row (any one row if a T row appears several times).
	 * H2 form: MERGE INTO T USING (SELECT T-ref._ROWID_, e ... FROM &lt;from&gt; WHERE w, one row per _ROWID_)
	 * ON _ROWID_ WHEN MATCHED THEN UPDATE. The FROM and WHERE text is kept as written, so names resolve
	 * as in T-SQL, and ? parameters keep their order (SET, FROM, WHERE). Returns null when it does not apply.
	 */
	static String updateFrom(String strSQL, String strMasked, Connection conn) throws SQLException {
		String strTop = depthMask(strMasked);
		Matcher m = UPDATE_FROM.matcher(strTop);
		if (!m.matches())
			return null;
		String strTarget = strSQL.substring(m.start(1), m.end(1));
		String strFrom = strSQL.substring(m.start(3), m.end(3)), strFromTop = strTop.substring(m.start(3), m.end(3));
		String strWhere = m.group(4) == null ? null : strSQL.substring(m.start(4), m.end(4));

		// which FROM entry is the target: the one aliased as the target name, else the one named so
		// (without alias if it occurs more than once); if none, T-SQL joins the target table in.
		String strTable = strTarget, strRef = null;
		Matcher r = TABLE_REF.matcher(strFromTop);
		while (r.find()) {
			String strName = strFrom.substring(r.start(1), r.end(1));
			String strAlias = r.group(2) == null ? null : strFrom.substring(r.start(2), r.end(2));
			if (strAlias != null && same(strAlias, strTarget)) {
				strTable = strName;
				strRef = strAlias;
				break;
			}
			if (same(strName, strTarget) && (strRef == null || strAlias == null))
				strRef = strAlias == null ? strName : strAlias;
		}
		if (strRef == null) {
			strRef = strTarget;
			strFrom = " " + strTarget + ", " + strFrom;
		}

		String strSetAll = strSQL.substring(m.start(2), m.end(2)), strSetTop = strTop.substring(m.start(2), m.end(2));
		StringBuilder sbSel = new StringBuilder(), sbSet = new StringBuilder();
		int iStart = 0, iNo = 0;
		for (int i = 0; i <= strSetTop.length(); ++i) {
			if (i < strSetTop.length() && strSetTop.charAt(i) != ',')
				continue;
			String strOne = strSetAll.substring(iStart, i);
			int iEq = strSetTop.indexOf('=', iStart) - iStart;
			if (iEq < 0 || iEq > strOne.length())
				return null;
			String strCol = strOne.substring(0, iEq).trim();
			strCol = strCol.substring(strCol.lastIndexOf('.') + 1).trim();// T.col or alias.col names the target column
			String strExpr = strOne.substring(iEq + 1), strV = "STUB_SRC.STUB_V" + (++iNo);
			int iType = columnType(conn, strTable, strCol);
			boolean bolInt = iType == Types.TINYINT || iType == Types.SMALLINT || iType == Types.INTEGER || iType == Types.BIGINT;
			boolean bolNumber = bolInt || iType == Types.FLOAT || iType == Types.REAL || iType == Types.DOUBLE;
			if (strExpr.trim().equals("?"))// H2 needs a type for a bare parameter in a select list
				strExpr = " CAST(? AS " + (bolInt ? "BIGINT" : bolNumber ? "DOUBLE PRECISION" : "VARCHAR") + ")";
			sbSel.append(", (").append(strExpr).append(") AS STUB_V").append(iNo);
			// SQL Server stores '' (or blanks) as 0 in an integer or float column; H2 would raise a conversion error
			sbSet.append(iNo == 1 ? "" : ", ").append(strCol).append(" = ")
					.append(bolNumber ? "CASE WHEN TRIM(CAST(" + strV + " AS VARCHAR)) = '' THEN 0 ELSE " + strV + " END" : strV);
			iStart = i + 1;
		}
		return "MERGE INTO " + strTable + " AS STUB_TGT USING (SELECT * FROM (SELECT " + strRef + "._ROWID_ AS STUB_RID" + sbSel
				+ ", ROW_NUMBER() OVER (PARTITION BY " + strRef + "._ROWID_) AS STUB_RN FROM" + strFrom
				+ (strWhere == null ? "" : " WHERE" + strWhere) + ") STUB_Q WHERE STUB_RN = 1) AS STUB_SRC"
				+ " ON (STUB_TGT._ROWID_ = STUB_SRC.STUB_RID) WHEN MATCHED THEN UPDATE SET " + sbSet;
	}

	/**
	 * INSERT INTO T [(c, ...)] SELECT e, ... FROM ...: each e of a float or decimal type that goes into an
	 * integer column of T becomes TRUNC(e), since SQL Server truncates where H2 rounds. Null when nothing changes.
	 */
	static String insertSelect(String strSQL, String strMasked, Connection conn) throws SQLException {
		String strTop = depthMask(strMasked);
		Matcher m = INSERT_SELECT.matcher(strTop);
		if (conn == null || !m.matches())
			return null;
		List<int[]> lExpr = split(strTop, m.start(4), m.end(4));
		List<String> lCol = new ArrayList<>();
		if (m.group(2) != null) {
			String strCols = strSQL.substring(m.start(2) + 1, m.end(2) - 1);
			for (String strCol : strCols.split(","))
				lCol.add(unquote(strCol));
		}
		else {
			String strT = unquote(strSQL.substring(m.start(1), m.end(1)));
			strT = strT.substring(strT.lastIndexOf('.') + 1).trim();
			try (ResultSet rs = conn.getMetaData().getColumns(null, null, strT.toUpperCase(Locale.ROOT), null)) {
				while (rs.next())
					lCol.add(rs.getString("COLUMN_NAME"));
			}
		}
		if (lCol.size() != lExpr.size())
			return null;
		try (java.sql.PreparedStatement ps = conn.prepareStatement(strSQL.substring(m.start(3)))) {
			java.sql.ResultSetMetaData md = ps.getMetaData();
			StringBuilder sb = new StringBuilder(strSQL);
			boolean bolChanged = false;
			for (int i = lExpr.size() - 1; i >= 0; --i) {
				int iFrom = md.getColumnType(i + 1), iTo = Types.NULL;
				boolean bolFrom = iFrom == Types.FLOAT || iFrom == Types.REAL || iFrom == Types.DOUBLE || iFrom == Types.DECIMAL || iFrom == Types.NUMERIC;
				if (bolFrom)
					iTo = columnType(conn, strSQL.substring(m.start(1), m.end(1)), lCol.get(i));
				boolean bolTo = iTo == Types.TINYINT || iTo == Types.SMALLINT || iTo == Types.INTEGER || iTo == Types.BIGINT;
				if (bolFrom && bolTo && !ALIASED.matcher(strTop.substring(lExpr.get(i)[0], lExpr.get(i)[1])).matches()) {
					sb.insert(lExpr.get(i)[1], ")").insert(lExpr.get(i)[0], "TRUNC(");
					bolChanged = true;
				}
			}
			return bolChanged ? sb.toString() : null;
		}
		catch (SQLException e) {
			return null;// leave it to H2 to report
		}
	}

	/** [start, end] of each top-level comma-separated part of strTop between iStart and iEnd, blanks left out. */
	private static List<int[]> split(String strTop, int iStart, int iEnd) {
		List<int[]> l = new ArrayList<>();
		for (int i = iStart; i <= iEnd; ++i) {
			if (i < iEnd && strTop.charAt(i) != ',')
				continue;
			int a = iStart, b = i;
			while (a < b && Character.isWhitespace(strTop.charAt(a)))
				++a;
			while (b > a && Character.isWhitespace(strTop.charAt(b - 1)))
				--b;
			l.add(new int[] {a, b});
			iStart = i + 1;
		}
		return l;
	}

	/** java.sql.Types of column strCol of strTable, Types.NULL when unknown. */
	private static int columnType(Connection conn, String strTable, String strCol) throws SQLException {
		if (conn == null)
			return Types.NULL;
		DatabaseMetaData md = conn.getMetaData();
		String strT = unquote(strTable.substring(strTable.lastIndexOf('.') + 1)), strC = unquote(strCol);
		for (int i = 0; i < 2; ++i) {
			try (ResultSet rs = i == 0 ? md.getColumns(null, null, strT.toUpperCase(Locale.ROOT), strC.toUpperCase(Locale.ROOT))
					: md.getColumns(null, null, strT, strC)) {
				while (rs.next()) {
					if (rs.getString("TABLE_NAME").equalsIgnoreCase(strT) && rs.getString("COLUMN_NAME").equalsIgnoreCase(strC))
						return rs.getInt("DATA_TYPE");
				}
			}
		}
		return Types.NULL;
	}

	private static boolean same(String strA, String strB) {
		String a = unquote(strA.substring(strA.lastIndexOf('.') + 1)), b = unquote(strB.substring(strB.lastIndexOf('.') + 1));
		return a.equalsIgnoreCase(b) && (strA.indexOf('.') < 0 || strB.indexOf('.') < 0
				|| unquote(strA).toLowerCase(Locale.ROOT).replaceAll("\\s", "").equals(unquote(strB).toLowerCase(Locale.ROOT).replaceAll("\\s", "")));
	}

	private static String unquote(String s) {
		return s.replaceAll("[\\[\\]\"]", "").trim();
	}

	/** strSQL with the inside of 'literals', "names" and [names] turned into _ and comments into blanks. */
	static String mask(String strSQL) {
		char[] a = strSQL.toCharArray();
		for (int i = 0; i < a.length; ++i) {
			char c = a[i];
			char cEnd = c == '\'' ? '\'' : c == '"' ? '"' : c == '[' ? ']' : 0;
			if (cEnd != 0) {
				int j = i + 1;
				for (; j < a.length; ++j) {
					if (a[j] == cEnd && cEnd != ']' && j + 1 < a.length && a[j + 1] == cEnd) {
						a[j] = a[j + 1] = '_';// doubled quote inside
						++j;
					}
					else if (a[j] == cEnd)
						break;
					else
						a[j] = '_';
				}
				i = j;
			}
			else if (c == '-' && i + 1 < a.length && a[i + 1] == '-') {
				for (; i < a.length && a[i] != '\n'; ++i)
					a[i] = ' ';
			}
			else if (c == '/' && i + 1 < a.length && a[i + 1] == '*') {
				int j = strSQL.indexOf("*/", i + 2);
				j = j < 0 ? a.length : j + 2;
				for (; i < j; ++i)
					a[i] = ' ';
				--i;
			}
		}
		return new String(a);
	}

	/** A masked text with everything inside parentheses turned into _, so only the top level shows. */
	static String depthMask(String strMasked) {
		char[] a = strMasked.toCharArray();
		int iDepth = 0;
		for (int i = 0; i < a.length; ++i) {
			if (a[i] == ')' && iDepth > 0)
				--iDepth;
			if (iDepth > 0)
				a[i] = '_';
			if (strMasked.charAt(i) == '(')
				++iDepth;
		}
		return new String(a);
	}
}
