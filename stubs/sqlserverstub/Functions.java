// Stand-in for SQL Server: Java bodies of the T-SQL functions that H2 lacks or computes differently
// (PATINDEX, and SUBSTRING for start positions below 1). Driver defines them in H2 with CREATE ALIAS.
package sqlserverstub;

import java.util.regex.Pattern;

public final class Functions {

	private Functions() {
	}

	/**
	 * PATINDEX(pattern, expression): 1-based start of the first match of a LIKE pattern (%, _, [a-z],
	 * [^0-9]), 0 when there is none, null when either argument is null. Without a leading % the pattern
	 * must match from the first character, and without a trailing % up to the last, as in T-SQL.
	 */
	public static Integer patindex(String strPattern, String strValue) {
		if (strPattern == null || strValue == null)
			return null;
		int iLead = 0;
		while (iLead < strPattern.length() && strPattern.charAt(iLead) == '%')
			++iLead;
		if (iLead == 0)
			return like(strPattern).matcher(strValue).matches() ? 1 : 0;
		if (iLead == strPattern.length())
			return 1;
		java.util.regex.Matcher m = like(strPattern.substring(iLead)).matcher(strValue);
		for (int i = 0; i < strValue.length(); ++i) {
			if (m.region(i, strValue.length()).matches())
				return i + 1;
		}
		return 0;
	}

	/**
	 * SUBSTRING(expression, start, length) as T-SQL counts it: the characters at positions start to
	 * start + length - 1 that exist, so SUBSTRING('abc', 0, 1) is '' and SUBSTRING('abc', -1, 3) is 'a'.
	 * (H2 treats a start of 0 as 1 and a negative start as counted from the end.)
	 */
	public static String substring(String strValue, Long lStart, Long lLength) {
		if (strValue == null || lStart == null || lLength == null)
			return null;
		if (lLength < 0)
			throw new IllegalArgumentException("Invalid length parameter passed to the substring function.");
		long lFrom = Math.max(lStart, 1), lTo = Math.min(lStart + lLength, strValue.length() + 1L);
		return lFrom >= lTo ? "" : strValue.substring((int) lFrom - 1, (int) lTo - 1);
	}

	/** Java regex for a T-SQL LIKE pattern, case-insensitive like the default collation. */
	static Pattern like(String strPattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strPattern.length(); ++i) {
			char c = strPattern.charAt(i);
			int iClose = c == '[' ? strPattern.indexOf(']', i + 2) : -1;
			if (c == '%')
				sb.append(".*");
			else if (c == '_')
				sb.append('.');
			else if (iClose < 0)
				sb.append(Pattern.quote(String.valueOf(c)));
			else {
				String strSet = strPattern.substring(i + 1, iClose);
				sb.append('[');
				for (int k = 0; k < strSet.length(); ++k) {
					char s = strSet.charAt(k);
					if ((s == '^' && k == 0) || (s == '-' && k > 0 && k < strSet.length() - 1))
						sb.append(s);
					else if (Character.isLetterOrDigit(s))
						sb.append(s);
					else
						sb.append('\\').append(s);
				}
				sb.append(']');
				i = iClose;
			}
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}
}
