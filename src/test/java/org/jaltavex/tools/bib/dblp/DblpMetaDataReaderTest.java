/*
 * Tests DblpMetaDataReader end to end by serving a fixed dblp XML answer from a one-shot HTTP
 * server on a loopback socket. The server task is started first, then the dblp.url system property
 * points the reader at it and the reader's main runs in this thread. The test then checks the
 * request line the server recorded and the CSV rows made from the two hits.
 */
package org.jaltavex.tools.bib.dblp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs DblpMetaDataReader against an answer served on loopback.
 *
 */
public class DblpMetaDataReaderTest {

	@TempDir
	Path dir;

	/**
	 * Writes one row per hit of the table of contents.
	 */
	@Test
	public void testReadsTableOfContents() throws Exception {
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><hits total=\"2\" sent=\"2\">"
				+ "<hit id=\"1\"><info><authors><author>Jane Doe 0001</author><author>Erika Müller</author></authors>"
				+ "<title>First.</title><venue>it Inf. Technol.</venue><volume>62</volume><number>1</number>"
				+ "<pages>1-12</pages><year>2020</year><type>Journal Articles</type><doi>10.9999/1</doi></info></hit>"
				+ "<hit id=\"2\"><info><authors><author>Ann Roe</author></authors><title>Second.</title>"
				+ "<venue>it Inf. Technol.</venue><volume>62</volume><number>2</number><year>2020</year>"
				+ "<issn>1611-2776</issn></info></hit></hits></result>").getBytes(StandardCharsets.UTF_8);

		// Port 0 lets the system pick a free port, and a backlog of 1 suffices because the reader
		// makes only one connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// answer one request and hand on its request line
			CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					String requestLine = reader.readLine();
					// The headers end at the first empty line; if the stream ends earlier,
					// readLine gives null, and the catch below returns the exception text.
					while (!reader.readLine().isEmpty()) {
						// skip the headers
					}
					OutputStream out = socket.getOutputStream();
					// Content-Length is the byte count of the UTF-8 body, which is more than its
					// character count because of "ü".
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + xml.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					out.write(xml);
					out.flush();
					return requestLine;
				} catch (Exception e) {
					// A failure becomes the future's value, so the request-line assertion shows it
					// as the mismatching text.
					return e.toString();
				}
			});

			Path csv = dir.resolve("it62.csv");
			// The property stays set for the rest of this JVM.
			System.setProperty("dblp.url", "http://localhost:" + server.getLocalPort());
			DblpMetaDataReader.main(new String[] {"-i", "db/journals/it/it62", "-o", csv.toString()});

			// The colons in the query are sent as %3A while the slashes stay as they are.
			assertEquals("GET /search/publ/api?q=toc%3Adb/journals/it/it62.bht%3A&h=1000&format=xml HTTP/1.1", request.get());
			// In the expected rows, dblp's "0001" is dropped from "Jane Doe 0001", and fields
			// missing from a hit become empty strings.
			assertEquals(List.of(MetaInformation.getHeader(),
					"\"Doe, Jane; Müller, Erika\";\"First.\";\"1-12\";\"\";\"it Inf. Technol.: Vol. 62, No. 1\";\"De Gruyter\";\"Berlin\";"
							+ "\"2020\";\"\";\"\";\"Journal Articles\";\"10.9999/1\";\"\";\"\";\"\"",
					"\"Roe, Ann\";\"Second.\";\"\";\"\";\"it Inf. Technol.: Vol. 62, No. 2\";\"De Gruyter\";\"Berlin\";"
							+ "\"2020\";\"\";\"\";\"\";\"\";\"1611-2776\";\"\";\"\""),
					Files.readAllLines(csv, StandardCharsets.UTF_8));
		}
	}

}
