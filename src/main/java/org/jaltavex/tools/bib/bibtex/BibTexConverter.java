package org.jaltavex.tools.bib.bibtex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.jaltavex.tools.bib.dblp.MetaInformation;
import org.jbibtex.BibTeXDatabase;
import org.jbibtex.BibTeXEntry;
import org.jbibtex.BibTeXParser;
import org.jbibtex.Key;

/**
 * Reads meta information of bibtex file and creates translated csv output.
 *
 */
public class BibTexConverter {

	/**
	 * Used in the failure message printed by main.
	 */
	public static String toolname    = "BibTexConverter";
	public static String toolversion = "1.0 (08.03.2021)";

	/**
	 * Runs Main class
	 *
	 * @param args arguments
	 */
	public static void main(String[] args) {

		try {

			// Create options as command line parser
			CommandLineParser parser = new DefaultParser();
			Options options = new Options();

			// Add supported command line options
			options.addOption("h", "help",  false, "Show help.");
			options.addOption("i", "input", true,  "Name of file to read data from");
			options.addOption("o", "file",  true,  "Name of file to write data to");

			// Parse command line
			CommandLine commandLine = parser.parse(options, args);

			// Check help option
			if (commandLine.hasOption("h")) {
				// Create help formatter
				HelpFormatter formatter = new HelpFormatter();
				// Print help
				formatter.printHelp("Main", options);
				// Exit
				System.exit(0);
			}

			// Check if default option with input file is specified
			if (!commandLine.hasOption('i')) {
				System.out.println("No input file specified using the -i option.");
				// Exits with status 1, which tells failure from a successful run.
				System.exit(1);
			}

			// Check if default option with output file is specified
			if (!commandLine.hasOption('o')) {
				System.out.println("No output file specified using the -o option.");
				System.exit(1);
			}

			// Create reader instance
			BibTexConverter bibTeXConverterInstance = new BibTexConverter();

			// Do actual meta data translation work
			bibTeXConverterInstance.doWork(commandLine);

		} catch (Exception e) {
			// Any parse or processing exception ends here. The trace goes to stdout and the JVM
			// exits with status 1.
			System.out.println("Failed running " + toolname);
			e.printStackTrace(System.out);
			System.exit(1);
		}

		return;
	}


	/**
	 * Does actual work.
	 */
	public void doWork(CommandLine commandLine) throws IOException {

		// Get given file names
		String inputFileName  = commandLine.getOptionValue('i');
		String outputFileName = commandLine.getOptionValue('o');

		List<MetaInformation> metaInformationList = new ArrayList<MetaInformation>();

		try {
			// Start reading bibtex
			System.out.println("Reading input from " + inputFileName);

			File file = new File(inputFileName);
			// The input is read as UTF-8, as the output is written.
			BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8));

			BibTeXParser bibtexParser = new BibTeXParser();

			// do the parsing
			BibTeXDatabase database = bibtexParser.parse(reader);
			reader.close();

			// collect all entries
			Map<Key, BibTeXEntry> entryMap = database.getEntries();

			Collection<BibTeXEntry> entries = entryMap.values();

			// go over all given entries
			for (BibTeXEntry entry: entries) {
				// build corresponding meta data object and fill content
				MetaInformation metaInformation = new MetaInformation();
				// The setMeta overload taking a BibTeXEntry fills this object from one parsed
				// entry.
				metaInformation.setMeta(entry);
				// add object
				metaInformationList.add(metaInformation);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			System.err.println("Failed reading input: " + e.toString());
			// Any read or parse failure stops the JVM with status 1 before the output file is
			// touched.
			System.exit(1);
		}

		try {
			// Start writing csv
			System.out.println("Writing output to " + outputFileName);
			// force is true, so an existing output file is overwritten and the exists check never
			// throws from here.
			writeToCsvFile(metaInformationList, outputFileName, true);
		} catch (Exception e) {
			e.printStackTrace(System.err);
			System.err.println("Failed writing output: " + e.toString());
			System.exit(1);
		}

		return;
	}

	/**
	 * Writes given list of meta information into a csv file
	 *
	 * @param metaInformationList List of to write meta information
	 * @param filename Path of file to write
	 * @throws IOException if any problem occurs during file writing
	 */
	private void writeToCsvFile(List<MetaInformation> metaInformationList, String filename, boolean force) throws IOException {

		// Create file with given name
		File file = new File(filename);

		// Check that no file with given name already exists
		if (file.exists() && !force) {
			// Only reachable with force false, which doWork never passes.
			throw new IllegalArgumentException("File with name " + filename + " already exists. "
					+ "If you want to override existing files, add the --force flag");
		}

		// Create print writer
		PrintWriter printWriter = new PrintWriter(file, "UTF-8");

		// Write header first
		printWriter.println(MetaInformation.getHeader());

		// Write given meta information
		for (MetaInformation element: metaInformationList) {
			// Null elements are skipped and produce no row.
			if (element != null) {
				printWriter.println(element.toCommaDelimitedLine());
			}
		}

		// PrintWriter does not throw on write errors; it only sets its error flag, which is not
		// checked, so a failed write still ends normally.
		printWriter.close();

		return;
	}

}
