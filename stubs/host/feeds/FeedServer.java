/*
 * Stand-in for the festival's web feeds and pages, which can't be had here. An HTTP server on
 * 127.0.0.1:80 (the hosts file stubs/hosts points the feeds' hostnames here) that serves the small
 * festival data set in stubs/feeds: the restaurants and events web service (its query parameters
 * applied), the booth map page, and the info pages wrapped as the mobile web service wraps them.
 */
package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedServer {
	private static HttpServer server;
	private static final File DATA = new File(System.getProperty("feeds.dir", "stubs/feeds"));

	/** Starts the server once for the JVM; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", FeedServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body = null, type = "text/xml; charset=utf-8";
		try {
			if (path.endsWith("/GetRestaurants")) {
				body = restaurants(q);
			} else if (path.endsWith("/GetEntertainment")) {
				body = events(q);
			} else if (path.endsWith("/mobilemap.aspx") && "8".equals(q.get("mid"))) {
				body = read("map.html");
				type = "text/html; charset=utf-8";
			} else if (path.endsWith(".aspx")) {
				File page = new File(DATA, "pages/" + new File(path).getName().replace(".aspx", ".html"));
				if (page.isFile()) body = wrap(read("pages/" + page.getName()));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String restaurants(Map<String, String> q) throws Exception {
		Document doc = load("restaurants.xml");
		NodeList list = doc.getElementsByTagName("Restaurant");
		for (int i = list.getLength() - 1; i >= 0; i--) {
			Element r = (Element) list.item(i);
			boolean keep = !"true".equalsIgnoreCase(q.get("bOnlyAwardWinner")) || "true".equals(text(r, "AwardWinner"));
			keep &= text(r, "Name").toLowerCase().contains(q.getOrDefault("sNameSearch", "").toLowerCase());
			keep &= blank(q.get("sStyleSearch")) || q.get("sStyleSearch").equalsIgnoreCase(text(r, "TasteRestaurantStyle"));
			if (!blank(q.get("sCourseSearch"))) {
				boolean course = false;
				NodeList courses = r.getElementsByTagName("TasteMenuCourse");
				for (int j = 0; j < courses.getLength(); j++)
					course |= courses.item(j).getTextContent().equalsIgnoreCase(q.get("sCourseSearch"));
				keep &= course;
			}
			if (!keep) r.getParentNode().removeChild(r);
		}
		return write(doc);
	}

	private static String events(Map<String, String> q) throws Exception {
		Document doc = load("events.xml");
		SimpleDateFormat asked = new SimpleDateFormat("MM/dd/yy"), stored = new SimpleDateFormat("yyyy-MM-dd");
		NodeList list = doc.getElementsByTagName("Event");
		for (int i = list.getLength() - 1; i >= 0; i--) {
			Element e = (Element) list.item(i);
			Date day = stored.parse(text(e, "StartDate").substring(0, 10));
			boolean keep = blank(q.get("sVenue")) || q.get("sVenue").equals(text(e, "Venue"));
			keep &= blank(q.get("sStyle")) || q.get("sStyle").equalsIgnoreCase(text(e, "Style"));
			keep &= blank(q.get("dStartDate")) || !day.before(asked.parse(q.get("dStartDate")));
			keep &= blank(q.get("dEndDate")) || !day.after(asked.parse(q.get("dEndDate")));
			if (!keep) e.getParentNode().removeChild(e);
		}
		return write(doc);
	}

	/** The page's HTML as the text of a string element: escaped, with % and # encoded. */
	static String wrap(String html) {
		String escaped = html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("%", "%25").replace("#", "%23");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://www.festival-mobile.example/\">"
				+ escaped + "</string>";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	private static String text(Element parent, String tag) {
		NodeList n = parent.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	private static Document load(String name) throws Exception {
		return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new File(DATA, name));
	}

	private static String write(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
