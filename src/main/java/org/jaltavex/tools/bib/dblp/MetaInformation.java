package org.jaltavex.tools.bib.dblp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbibtex.BibTeXEntry;
import org.jbibtex.Key;
import org.jbibtex.Value;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Represents all meta information of one publication
 * 
 *
 */
public class MetaInformation {
	
	private List<String>      authors   = new ArrayList<String>();
	/**
	 * Keys missing here are written as empty strings by getAttr.
	 */
	private Map<String,String> attrs    = new HashMap<String,String>();    
	private String             issue    = "";
	private String             volume   = "";
	private String             jtitle   = "";
	
	/**
	 * Constructor
	 */
	public MetaInformation() {
		
	}

	/**
	 * Sets information content from given single document.
	 */
	public void setMeta(Element info) {

		// get list of all attribute elements
		Elements children = info.children();
  
		// go over all elements
		for (int j=0; j < children.size(); j++) {
			Element  c = children.get(j);
			String aname   = c.nodeName();
			String avalue  = c.text();
			if (aname.equals("pages")) {
				attrs.put("pages", avalue);
			}
			if (aname.equals("venue")) {
				jtitle = avalue;
				// "journal" is rebuilt after each of venue, volume and number, so the final value
				// holds all three in any element order. For example, venue "X", volume "3" and
				// number "2" give "X: Vol. 3, No. 2". Without a number it is "X: Vol. 3, No. ".
				attrs.put("journal", jtitle + ": Vol. " + volume + ", No. " + issue);
			} 
			if (aname.equals("volume")) {
				volume = avalue;
				attrs.put("journal", jtitle + ": Vol. " + volume + ", No. " + issue);
			} 
			if (aname.equals("number")) {
				issue = avalue;
				attrs.put("journal", jtitle + ": Vol. " + volume + ", No. " + issue);
			} 
			if (aname.equals("title")) {
				attrs.put("title", avalue);
			}  
			if (aname.equals("year")) {
				// Keeps the first four characters. A shorter value throws
				// StringIndexOutOfBoundsException.
				attrs.put("year", avalue.substring(0,4));
			}
			if (aname.equals("doi")) {
				attrs.put("doi", avalue);
			}
			// The first issn wins; for the other fields the last occurrence wins.
			if ((aname.equals("issn")) && (attrs.get("issn") == null)) {
				attrs.put("issn", avalue);
			}
			if (aname.equals("publisher")) {
				attrs.put("publisher", avalue);
			}
			if (aname.equals("type")) {
				attrs.put("type", avalue);
			}
			if (aname.equals("authors")) {

				for (Element author: c.children()) {
					authors.add(toLastFirst(author.text()));
				}
			}
		}
	}

	/**
	 * Sets information content from given single bibtex entry.
	 */
	public void setMeta(BibTeXEntry entry) {

		// go over all fields
		for (Map.Entry<Key, Value> field: entry.getFields().entrySet()) {
			String aname   = field.getKey().getValue().toLowerCase();
			String avalue  = field.getValue().toUserString();
			if (aname.equals("author")) {
				for (String authorname: avalue.split("\\s+and\\s+")) {
					// a name already written "Last, First" stays as it is
					authors.add(authorname.contains(",") ? authorname.trim() : toLastFirst(authorname.trim()));
				}
			}
			if (aname.equals("journal")) {
				jtitle = avalue;
			}
			if (aname.equals("volume")) {
				volume = avalue;
			}
			if (aname.equals("number")) {
				issue = avalue;
			}
			// "journal" is built from journal, volume and number as setMeta(Element) builds it
			if (aname.equals("journal") || aname.equals("volume") || aname.equals("number")) {
				attrs.put("journal", jtitle + ": Vol. " + volume + ", No. " + issue);
			}
			if (List.of("title", "pages", "year", "doi", "issn", "publisher", "language", "abstract", "keywords", "url").contains(aname)) {
				attrs.put(aname, avalue);
			}
		}
		// the entry type such as "article" or "inproceedings"
		attrs.put("type", entry.getType().getValue().toLowerCase());
	}

	/**
	 * Turns a name written "First Last" into "Last, First"
	 * 
	 * @param authorname Name as "First Last", optionally followed by dblp's number
	 * @return Name as "Last, First"
	 */
	private String toLastFirst(String authorname) {
		String lastname = authorname;
		String firstname = "";
		// "Jane Doe" gives "Doe, Jane". A name with no inner space such as "Plato" gives "Plato, ".
		int tmpi=authorname.lastIndexOf(" ");
		if (tmpi > 0) { // at least two strings => lastname + firstname
			lastname = authorname.substring(tmpi+1);	
			// "Jane Doe 0001" drops the numeric token and gives "Doe, Jane". For "Plato
			// 0001" tmpi becomes -1, and it gives "Plato, ".
			if (lastname.startsWith("0")) { // remove number
				int tmpi2=tmpi;
				tmpi=authorname.lastIndexOf(" ", tmpi-1);
				lastname = authorname.substring(tmpi+1, tmpi2);									
			}							
			firstname = authorname.substring(0, Math.max(tmpi, 0));				
				
		}
		return lastname + ", " + firstname;
	}

	/**
	 * Returns the header which suits to the .csv format of this class
	 * 
	 * @return Comman delimited single line header
	 */
	public static String getHeader() {
		// Fifteen ';'-separated columns. Their order must match the fields appended in
		// toCommaDelimitedLine.
		return "dc.contributor.author;dc.title;mci.reference.pages;"
			 + "dc.language.iso;dc.relation.ispartof;dc.publisher;"
			 + "dc.pubPlace;dc.date.issued;dc.description.abstract;"
			 + "dc.subject;dc.type;dc.identifier.doi;dc.identifier.issn;"
			 + "mci.conference.sessiontitle;gi.publisher.uri";
	}
	
	/*
	 * Returns attribute value, a double quote doubled as the quoted CSV fields need it
	 */
	private String getAttr(String aname) {
		String tmps=attrs.get(aname);
		if (tmps == null) {
			return "";
		} 
		return tmps.replace("\"", "\"\"");
	}
	  
	/**
	 * Returns all information stored in this class as a single comma delimited line
	 * 
	 * @return Comma delimited line as string
	 */
	public String toCommaDelimitedLine() {

		StringBuilder sb = new StringBuilder();

		// Add author(s)
		sb.append("\"");
		for (String author: authors) {
			// The builder already holds the opening quote, so "; " goes only between authors. For
			// example, two authors give "\"Doe, Jane; Roe, Ann\"".
			if (sb.length() > 1) {
				sb.append("; ");
			}
			sb.append(author.replace("\"", "\"\""));
		}
		sb.append("\"");
		
		sb.append(";");			

		// Add title
		sb.append("\"");
		sb.append(getAttr("title"));
		sb.append("\"");

		sb.append(";");

		// Add pages
		sb.append("\"");
		sb.append(getAttr("pages"));
		sb.append("\"");		
		
		sb.append(";");
		
		// Add language
		sb.append("\"");
		// setMeta(Element) never stores "language", "abstract", "keywords" or "url", so for dblp
		// these columns are always empty.
		sb.append(getAttr("language"));
		sb.append("\"");

		sb.append(";");

		// Add is part of
		sb.append("\"");
		sb.append(getAttr("journal"));
		sb.append("\"");
		
		sb.append(";");

		// Add publisher
		sb.append("\"De Gruyter\"");
		
		sb.append(";");
		
		sb.append("\"Berlin\"");
		
		sb.append(";");

		// Add date issued
		sb.append("\"");		
		sb.append(getAttr("year"));
		sb.append("\"");
		
		sb.append(";");
		
		// Add abstract
		sb.append("\"");
		sb.append(getAttr("abstract"));
		sb.append("\"");

		sb.append(";");
		
		// Add keywords
		sb.append("\"");
		sb.append(getAttr("keywords"));
		sb.append("\"");

		sb.append(";");
		
		// Add type
		sb.append("\"");
		sb.append(getAttr("type"));
		sb.append("\"");

		sb.append(";");
	
		// Add DOI
		sb.append("\"");
		sb.append(getAttr("doi"));
		sb.append("\"");

		sb.append(";");
		
		// Add ISSN
		sb.append("\"");
		sb.append(getAttr("issn"));
		sb.append("\"");

		sb.append(";");
		
		// Add empty session title
		sb.append("\"");
		sb.append("\"");

		sb.append(";");

		// Add uri
		sb.append("\"");
		sb.append(getAttr("url"));
		sb.append("\"");

		return sb.toString();

	}

}
