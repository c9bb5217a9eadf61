/*
 * Adds two material types through Search, each from a mock request that carries material_type. It
 * then lists them with operation 4 and prints the first two elements of each three-element entry.
 * One DBOperation serves every call and is closed at the end.
 */
package example;

import java.util.Vector;

import org.springframework.mock.web.MockHttpServletRequest;

import lms.Search;
import utility.DBOperation;

/** Calls the library as a page does: adds two material types and lists them. */
public class MaterialTypeExample {

	public static void main(String[] args) throws Exception {
		DBOperation dbOP = new DBOperation();
		for (String strType : new String[] {"Book", "Periodical"}) {
			MockHttpServletRequest req = new MockHttpServletRequest();
			req.addParameter("material_type", strType);
			Search search = new Search(req);
			if (search.operateOnMaterialType(dbOP, 1) == null)
				System.out.println(search.getErrMsg());
		}
		Vector vTypes = new Search(new MockHttpServletRequest()).operateOnMaterialType(dbOP, 4);
		for (int i = 0; i < vTypes.size(); i += 3)
			System.out.println(vTypes.elementAt(i) + ": " + vTypes.elementAt(i + 1));
		dbOP.cleanUP();
	}
}
