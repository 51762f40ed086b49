/*
 * Stand-in for the sync server (not reachable here): a small local server on 127.0.0.1 that
 * answers the sync job's XML POSTs from its own data file (sync-data.xml beside this file):
 * login, server time, module counts, receipt info (pda_repair_res, filter_info_list) and the
 * in-transit list. Run alone with: java stubs/server/SyncServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class SyncServer {

    public static final String DATA = "stubs/server/sync-data.xml";
    private static final String OK = "ISC0001";

    private final HttpServer http;
    /** Users by userId, each the element that holds its password and session fields. */
    private final Map<String, Element> users = new LinkedHashMap<>();
    /** Rows by table name. */
    private final Map<String, List<Element>> tables = new LinkedHashMap<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new ArrayList<>();
    /** Paths answered with an error, as when the server cannot serve that call. */
    public final List<String> failing = new ArrayList<>();

    public SyncServer(String dataFile, int port) throws Exception {
        Document data = parse(new InputSource(new File(dataFile).toURI().toString()));
        NodeList userNodes = data.getElementsByTagName("user");
        for (int i = 0; i < userNodes.getLength(); i++) {
            Element user = (Element) userNodes.item(i);
            users.put(user.getAttribute("userId"), user);
        }
        NodeList tableNodes = data.getElementsByTagName("table");
        for (int i = 0; i < tableNodes.getLength(); i++) {
            Element table = (Element) tableNodes.item(i);
            List<Element> rows = new ArrayList<>();
            for (Node row = table.getFirstChild(); row != null; row = row.getNextSibling()) {
                if (row instanceof Element) rows.add((Element) row);
            }
            tables.put(table.getAttribute("name"), rows);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public SyncServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The URL that saveInfo takes as the server URL. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Drops the rows of a table whose field has the value, as when the server closes a receipt. */
    public synchronized void remove(String table, String field, String value) {
        tables.get(table).removeIf(row -> value.equals(text(row, field)));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            if (failing.contains(path)) throw new IllegalStateException("unavailable");
            answer = answer(path, parse(new InputSource(new StringReader(body))).getDocumentElement());
        } catch (Exception e) {
            answer = message("ESC9999", "bad request: " + e.getMessage());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Element request) throws Exception {
        if (path.equals("/mobile/doXpLogin/save/mxp.do")) {
            Element user = users.get(text(request, "userId"));
            if (user == null || !user.getAttribute("password").equals(text(request, "password"))) {
                return message("ESC0001", "unknown user or password");
            }
            return "<result>" + message(OK, "login") + "<dsSessionInfo>" + children(user, "session")
                    + "</dsSessionInfo><dsUserInfo>" + children(user, "userInfo") + "</dsUserInfo></result>";
        }
        // every other call carries the session that the login handed out
        if (!users.containsKey(text(request, "username"))) {
            return message("ESC0002", "no session");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (path) {
            case "/mobile/selectGetSyncTime/retrieveList/mxp.do":
                return "<result>" + message(OK, "time") + "<dsSyncTime><SERVER_TIME>" + now
                        + "</SERVER_TIME></dsSyncTime></result>";
            case "/mobile/selectSyncGetModuleCount/retrieve/mxp.do": {
                StringBuilder list = new StringBuilder();
                NodeList asked = request.getElementsByTagName("list");
                for (int i = 0; i < asked.getLength(); i++) {
                    Element table = (Element) asked.item(i);
                    String name = text(table, "tableName");
                    String since = text(table, "lastSyncData");
                    int count = 0;
                    for (Element row : tables.getOrDefault(name, new ArrayList<>())) {
                        if (since.isEmpty() || row.getAttribute("updated").compareTo(since) > 0) count++;
                    }
                    list.append("<list><tableName>").append(name).append("</tableName><lastSyncData>")
                            .append(since).append("</lastSyncData><tableCount>").append(count)
                            .append("</tableCount></list>");
                }
                return "<result>" + message(OK, "count") + "<dsTableList>" + list + "</dsTableList></result>";
            }
            case "/mobile/selectGetRwReceiptInfo/retrieve/mxp.do":
                return rows(text(request, "tableName"));
            case "/mobile/selectIntransitShipPartList/retrieveList/mxp.do":
                return rows("rent_intransit_ship_r");
            default:
                return null;
        }
    }

    /** The rows of a table, each as a list element; an unknown table answers an error. */
    private String rows(String table) throws Exception {
        List<Element> rows = tables.get(table);
        if (rows == null) return message("ESC0003", "unknown table " + table);
        StringBuilder list = new StringBuilder();
        for (Element row : rows) {
            list.append("<list>").append(children(row, null)).append("</list>");
        }
        return "<result>" + message(OK, table) + "<dsList>" + list + "</dsList></result>";
    }

    private static String message(String code, String text) {
        return "<dsMessage><code>" + code + "</code><message><![CDATA[" + text + "]]></message></dsMessage>";
    }

    /** The child elements of the element (or of its child named inner) as XML text. */
    private static String children(Element element, String inner) throws Exception {
        if (inner != null) element = (Element) element.getElementsByTagName(inner).item(0);
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) transformer.transform(new DOMSource(child), new StreamResult(out));
        }
        return out.toString();
    }

    private static String text(Element element, String tag) {
        NodeList found = element.getElementsByTagName(tag);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    private static Document parse(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(source);
    }

    public static void main(String[] args) throws Exception {
        SyncServer server = new SyncServer(DATA, args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("sync server at " + server.url());
    }
}
