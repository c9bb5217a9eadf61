package utility;

/** Makes and drops uniquely named work tables. */
public class CreateTable {

	private static int iTableCount = 0;
	private String strErrMsg = null;

	public String getErrMsg() { return strErrMsg; }

	/** creates a work table with the column list given, e.g. "(book_index_ int)", and returns its name, or null */
	public String createUniqueTable(DBOperation dbOP, String strColumns) {
		String strTableName;
		synchronized (CreateTable.class) {
			strTableName = "TEMP_" + System.currentTimeMillis() + "_" + (++iTableCount);
		}
		if (dbOP.executeUpdateWithTrans("create table " + strTableName + " " + strColumns, null, null, false) == -1) {
			strErrMsg = "Error in creating temporary table.";
			return null;
		}
		return strTableName;
	}

	public boolean dropUniqueTable(DBOperation dbOP, String strTableName) {
		if (strTableName == null)
			return false;
		return dbOP.executeUpdateWithTrans("drop table " + strTableName, null, null, false) != -1;
	}
}
