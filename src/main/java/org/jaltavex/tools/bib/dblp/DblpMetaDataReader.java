package org.jaltavex.tools.bib.dblp;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads meta information of one volume of the bht journal from dblp and creates output in a csv format.
 * All dblp information is available at https://dblp.org.
 * 
 *
 */
public class DblpMetaDataReader {
	
	public static String toolname    = "DblpMetaDataReader";
	public static String toolversion = "1.0 (20.04.2020)";
	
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
		    options.addOption("h", "help", false, "Show help.");
		    // The value is put into the query URL without encoding.
		    options.addOption("i", "id", true, "ID");
		    options.addOption("o", "file", true,  "Name of file to write data to");
		    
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
		    
		    // Check if default option with input ID is specified
		    if (!commandLine.hasOption('i')) {
		    	System.out.println("No input id specified using the -i option.");
		    	System.exit(1);
		    } 

		   
		    
		    // Check if default option with output file is specified
		    if (!commandLine.hasOption('o')) {
		    	System.out.println("No output file specified using the -o option.");
		    	System.exit(1);
		    } 
		    
			// Create reader instance
		    DblpMetaDataReader dblpMetaDataReaderInstance = new DblpMetaDataReader();
		    
		    // Do actual meta data translation work
		    dblpMetaDataReaderInstance.doWork(commandLine);
		    
		} catch (Exception e) {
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
		String outputFileName = commandLine.getOptionValue('o');
		String id = commandLine.getOptionValue('i');
		
		// format url string, the system property dblp.url names the server
		String url = System.getProperty("dblp.url", "https://dblp.org") + "/search/publ/api?q=toc%3A" + id + ".bht%3A&h=1000&format=xml";
		
		Document document = null;
		
		try {
			// Start reading xml
			System.out.println("Reading input from " + url);
			// On failure the JVM exits below, so document is non-null past this try block.
			document = Jsoup.connect(url).get();
		} catch (Exception e) {
			System.err.println("Failed reading input: " + e.toString());
			// Exits with status 1, with no stack trace, unlike main's handler.
			System.exit(1);
		}


		List<MetaInformation> metaInformationList = new ArrayList<MetaInformation>();
		 
		// get all "hit" elements
		Elements hitlist = document.select("hit");
		for (int i = 0; i < hitlist.size(); i++) {
			Element e = hitlist.get(i);
			Elements infolist = e.select("info");
			// A hit without an "info" child throws IndexOutOfBoundsException. The exception
			// reaches main's handler, and no output file is written.
			Element info = infolist.get(0);
				
			MetaInformation metaInformation = new MetaInformation();
			metaInformation.setMeta(info);
			metaInformationList.add(metaInformation);
		}
		
		
		try {
			// Start writing csv
			System.out.println("Writing output to " + outputFileName);
			// force is true, so an existing file is overwritten.
			writeToCsvFile(metaInformationList, outputFileName, true);
		} catch (Exception e) {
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
			throw new IllegalArgumentException("File with name " + filename + " already exists. "
					+ "If you want to override existing files, add the --force flag");
		}

		// Create print writer
		PrintWriter printWriter = new PrintWriter(file, "UTF-8");

		// Write header first
		printWriter.println(MetaInformation.getHeader());

		// Write given meta information
		for (MetaInformation element: metaInformationList) {		
			// No null check is needed, because doWork adds only new objects.
			printWriter.println(element.toCommaDelimitedLine());
		}

		printWriter.close();
		
		return;
	}

}
