// Stands in for the reporting platform's web helpers: request parameters, printing text or JSON, and
// writing a classpath template with each ${name} filled from a map.
package com.fr.web.utils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

public class WebUtils {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    /**
     * The request's parameters, name to first value.
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, String> map = new HashMap<String, String>();
        for (Enumeration<String> names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            map.put(name, req.getParameter(name));
        }
        return map;
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res) throws Exception {
        if (!res.isCommitted() && res.getContentType() == null) {
            res.setContentType("text/html;charset=UTF-8");
        }
        return res.getWriter();
    }

    public static void printAsString(HttpServletResponse res, String text) throws Exception {
        PrintWriter writer = createPrintWriter(res);
        writer.print(text);
        writer.flush();
        writer.close();
    }

    public static void printAsJSON(HttpServletResponse res, JSONObject jo) throws Exception {
        printJSON(res, jo.toString());
    }

    public static void printAsJSON(HttpServletResponse res, JSONArray ja) throws Exception {
        printJSON(res, ja.toString());
    }

    private static void printJSON(HttpServletResponse res, String json) throws Exception {
        if (!res.isCommitted() && res.getContentType() == null) {
            res.setContentType("application/json;charset=UTF-8");
        }
        printAsString(res, json);
    }

    /**
     * Writes the classpath resource with each ${name} replaced by the map's value; names the map
     * lacks stay as they are.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws Exception {
        InputStream in = WebUtils.class.getResourceAsStream(resource);
        if (in == null) {
            throw new Exception("template not found: " + resource);
        }
        String template;
        try {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            template = scanner.hasNext() ? scanner.next() : "";
        } finally {
            in.close();
        }
        Matcher m = VARIABLE.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value = map.containsKey(name) ? String.valueOf(map.get(name)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        printAsString(res, sb.toString());
    }
}
