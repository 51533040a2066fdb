package org.jaltavex.tools.bib.dblp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.junit.jupiter.api.Test;

/**
 * Tests the rules that turn dblp author names into "Last, First".
 *
 */
public class MetaInformationTest {

	/**
	 * Single names keep their name, dblp's number is dropped.
	 */
	@Test
	public void testAuthorNames() {
		MetaInformation metaInformation = new MetaInformation();
		metaInformation.setMeta(Jsoup.parse("<info><authors><author>Plato</author><author>Plato 0001</author>"
				+ "<author>Jane Doe</author><author>Jane Doe 0001</author></authors></info>", "", Parser.xmlParser())
				.selectFirst("info"));
		String line = metaInformation.toCommaDelimitedLine();
		assertTrue(line.startsWith("\"Plato, ; Plato, ; Doe, Jane; Doe, Jane\";"), line);
	}

}
