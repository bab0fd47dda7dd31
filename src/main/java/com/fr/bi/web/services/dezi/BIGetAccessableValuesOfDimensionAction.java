/*
 * Answers "get_accessable_values_of_dimension" with the values of a table widget's first
 * dimension, as display text. The widget is parsed from "all_statistics_elements" for the current
 * user, and every dimension's group is cleared. The cube then loads the group tree, and each child
 * of the root becomes one array entry. Two cube exceptions are answered with plain text markers
 * instead of JSON.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.exception.TooManySumarysException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.widget.TableWidget;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableValuesOfDimensionAction extends AbstractBIDeziAction{

	@Override
	public String getCMD() {
		return "get_accessable_values_of_dimension";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		JSONObject all_ob = new JSONObject(WebUtils.getHTTPRequestParameter(req, "all_statistics_elements"));
		TableWidget widget = new TableWidget();
		widget.parseJSON(all_ob, ServiceUtils.getCurrentUserID(req));
		try {
			BIDimension[] dimension = widget.getDimensions();
			for(int i = 0; i < dimension.length; i++){
				// With the group cleared, the values come back ungrouped, as raw dimension values.
				dimension[i].setGroup(null);
			}
			Node root = CubeIndexLoader.getInstance().loadGroup(widget.getTargets(), dimension, dimension, widget.getTargets(), -1, false, null, sessionID);
			// The dimension array must not be empty, because index 0 is read here.
			BIDimension now_dimension = dimension[0];
			JSONArray arr = new JSONArray();
			int size = root.getChildLength();
			for(int i = 0; i < size; i++){
				Object data = root.getChild(i).getData();
				// Each root child's data is formatted by the first dimension's toString, in child
				// order.
				arr.put(now_dimension.toString(data, 0));
			}
			WebUtils.printAsJSON(res, arr);
		} catch (TooManySumarysException e1) {
			// The client gets the plain text "too_many_sumarys" rather than JSON, so it must test
			// for this marker before parsing.
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.write("too_many_sumarys");
			pw.flush();
			pw.close();
			return;
		} catch(NoneAccessablePrivilegeException nape){
			// A missing privilege is answered the same way, with the text "no_privilege".
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.write("no_privilege");
			pw.flush();
			pw.close();
			return;
		}
	}

}
