/**
 * Declares the module, requiring five libraries and exporting no packages.
 */
module org.jaltavex.tools.bibTools {
	requires commons.cli;
	requires commons.io;
	requires org.jsoup;
	requires com.google.gson;
	requires jbibtex;
}
