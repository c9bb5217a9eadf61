package utility;

import java.sql.SQLException;

/** Reads the application's properties, kept in READ_PROPERTY_FILE (PROP_NAME, PROP_VAL). */
public class ReadPropertyFile {

	/** the value of the property, or strDefault when it is not set */
	public String getImageFileExtn(String strPropName, String strDefault) {
		DBOperation dbOP = null;
		try {
			dbOP = new DBOperation();
			String strValue = dbOP.mapOneToOther("READ_PROPERTY_FILE", "PROP_NAME",
					"'" + ConversionTable.replaceString(strPropName, "'", "''") + "'", "PROP_VAL", null);
			return strValue == null ? strDefault : strValue;
		} catch (SQLException e) {
			ErrorLog.logError("Error reading property", e.toString(), "utility.ReadPropertyFile", "getImageFileExtn(..)");
			return strDefault;
		} finally {
			if (dbOP != null)
				dbOP.cleanUP();
		}
	}
}
