module org.jaltavex.tools.bibTools {
	requires commons.cli;
	requires commons.io;
	requires org.jsoup;
	requires com.google.gson;
	requires jbibtex;
	requires java.base;

	// Only this package is exported; bibtex and dblp stay module-internal.
	exports org.jaltavex.tools.bib.degruyter;
}
