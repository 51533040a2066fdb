package org.jaltavex.tools.bib.bibtex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jaltavex.tools.bib.dblp.MetaInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs BibTexConverter as a user does, in a JVM of its own.
 *
 */
public class BibTexConverterTest {

	@TempDir
	Path dir;

	/**
	 * Runs given tool of this module in a child JVM whose default charset is not UTF-8
	 *
	 * @param log File that gets what the tool prints
	 * @param mainClass Name of the tool's class
	 * @param args Arguments of the tool
	 * @return Exit status of the tool
	 */
	static int runTool(Path log, String mainClass, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(List.of(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dfile.encoding=ISO-8859-1",
				"--module-path", System.getProperty("jdk.module.path"),
				"-m", "org.jaltavex.tools.bibTools/" + mainClass));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start().waitFor();
	}

	/**
	 * Converts a .bib file of two entries, one name with a non-ASCII letter, one title with a double quote.
	 */
	@Test
	public void testConvertsBibFile() throws Exception {
		Path bib = dir.resolve("in.bib");
		Path csv = dir.resolve("out.csv");
		Files.writeString(bib, "@Article{doe2020,\n"
				+ "  author = {Jane Doe and Roe, Ann},\n"
				+ "  title = {On \"Things\"},\n"
				+ "  journal = {Journal of Things},\n"
				+ "  volume = {62},\n"
				+ "  number = {3},\n"
				+ "  pages = {101--120},\n"
				+ "  year = {2020},\n"
				+ "  doi = {10.1000/1},\n"
				+ "  issn = {1234-5678},\n"
				+ "  url = {https://example.org/1}\n"
				+ "}\n"
				+ "@InProceedings{mueller2021,\n"
				+ "  Author = \"Hans Müller\",\n"
				+ "  Title = \"Über Dinge\",\n"
				+ "  Language = \"german\",\n"
				+ "  Year = 2021\n"
				+ "}\n", StandardCharsets.UTF_8);

		assertEquals(0, runTool(dir.resolve("log"), BibTexConverter.class.getName(), "-i", bib.toString(), "-o", csv.toString()));

		assertEquals(List.of(MetaInformation.getHeader(),
				"\"Doe, Jane; Roe, Ann\";\"On \"\"Things\"\"\";\"101--120\";\"\";\"Journal of Things: Vol. 62, No. 3\";\"De Gruyter\";\"Berlin\";"
						+ "\"2020\";\"\";\"\";\"article\";\"10.1000/1\";\"1234-5678\";\"\";\"https://example.org/1\"",
				"\"Müller, Hans\";\"Über Dinge\";\"\";\"german\";\"\";\"De Gruyter\";\"Berlin\";"
						+ "\"2021\";\"\";\"\";\"inproceedings\";\"\";\"\";\"\";\"\""),
				Files.readAllLines(csv, StandardCharsets.UTF_8));
	}

	/**
	 * A missing -i option is told and ends with status 1.
	 */
	@Test
	public void testMissingInputExitsWithStatusOne() throws Exception {
		Path log = dir.resolve("log");
		assertEquals(1, runTool(log, BibTexConverter.class.getName(), "-o", dir.resolve("out.csv").toString()));
		assertEquals(List.of("No input file specified using the -i option."), Files.readAllLines(log));
	}

}
