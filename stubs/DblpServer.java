// Stand-in of dblp's publication search API, for running DblpMetaDataReader where dblp can't be
// reached. It serves GET /search/publ/api with table of contents queries from made-up records in a
// data file such as stubs/dblp-toc.xml, on localhost only.
//
// Start: java stubs/DblpServer.java PORT stubs/dblp-toc.xml

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in of dblp's publication search API.
 *
 */
public class DblpServer {

	/**
	 * Starts the server
	 *
	 * @param args port and data file
	 */
	public static void main(String[] args) throws Exception {

		// read the records, grouped by table of contents
		Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1]));

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/search/publ/api", exchange -> {
			try {
				answer(exchange, data);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		System.out.println("dblp stand-in listening on http://localhost:" + server.getAddress().getPort());
	}

	/**
	 * Answers one search request with the hits of the queried table of contents
	 */
	private static void answer(HttpExchange exchange, Document data) throws Exception {

		// read the query parameters
		Map<String, String> parameters = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair: (query == null ? "" : query).split("&")) {
			int tmpi = pair.indexOf('=');
			if (tmpi > 0) {
				parameters.put(pair.substring(0, tmpi), URLDecoder.decode(pair.substring(tmpi + 1), StandardCharsets.UTF_8));
			}
		}

		// only table of contents queries "toc:<id>.bht:" are served
		Matcher toc = Pattern.compile("toc:(.+)\\.bht:").matcher(parameters.getOrDefault("q", ""));
		if (!toc.matches()) {
			send(exchange, 400, "text/plain", ("Not a toc query: " + parameters.get("q")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		int most = Integer.parseInt(parameters.getOrDefault("h", "30"));

		// build the result with at most "h" hits of the given table of contents
		Document result = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element hits = result.createElement("hits");
		result.appendChild(result.createElement("result")).appendChild(hits);
		NodeList records = data.getElementsByTagName("info");
		int total = 0;
		for (int i = 0; i < records.getLength(); i++) {
			Element info = (Element) records.item(i);
			if (!((Element) info.getParentNode()).getAttribute("key").equals(toc.group(1))) {
				continue;
			}
			total++;
			if (total <= most) {
				Element hit = result.createElement("hit");
				hit.setAttribute("id", String.valueOf(i + 1));
				hit.appendChild(result.importNode(info, true));
				hits.appendChild(hit);
			}
		}
		hits.setAttribute("total", String.valueOf(total));
		hits.setAttribute("sent", String.valueOf(Math.min(total, most)));

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(result), new StreamResult(xml));
		send(exchange, 200, "text/xml; charset=UTF-8", xml.toByteArray());
	}

	/**
	 * Sends given body as the answer
	 */
	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

}
