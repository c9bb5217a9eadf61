package utility;

import java.util.logging.Logger;

/** Logs the errors of the business layer. */
public class ErrorLog {

	private static final Logger LOG = Logger.getLogger("lms");

	public static void logError(String strTitle, String strDetail, String strClassName, String strMethodName) {
		LOG.warning(strClassName + "." + strMethodName + ": " + strTitle + " - " + strDetail);
	}
}
