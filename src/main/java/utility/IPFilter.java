package utility;

/** Checks the form of an IP address. */
public class IPFilter {

	private String strErrMsg = null;

	public String getErrMsg() { return strErrMsg; }

	/** the address when it is a valid IPv4 address (a wildcard * allowed for a part when bolAllowWildCard), else null */
	public String isValidIPFormat(String strIPAddr, boolean bolAllowWildCard) {
		strErrMsg = "Invalid IP address format.";
		if (strIPAddr == null)
			return null;
		String[] astrParts = strIPAddr.trim().split("\\.", -1);
		if (astrParts.length != 4)
			return null;
		for (String strPart : astrParts) {
			if (bolAllowWildCard && strPart.equals("*"))
				continue;
			if (!strPart.matches("[0-9]{1,3}") || Integer.parseInt(strPart) > 255)
				return null;
		}
		strErrMsg = null;
		return strIPAddr.trim();
	}
}
