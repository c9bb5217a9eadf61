/*
 * Exposes a private error message through getErrMsg; it stays null here.
 */
package lms;

public class LmsInventory {
    private String strErrMsg = null;
    
    
    public String getErrMsg() {
        return strErrMsg;
    }
}
