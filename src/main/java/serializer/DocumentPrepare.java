/*
 * Gives subclasses one DOM document, either parsed from an XML file by prepareParser or created
 * empty by prepareVisitor, which also records the file name that getTargetFile returns. All
 * instances share one static Prolog engine. The string helpers take quoted atoms and name="value"
 * attribute atoms apart by position alone.
 */
package serializer;

import alice.tuprolog.Prolog;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Base of the serializer classes: holds the DOM document they read from or build,
 * and the helpers to take apart the atoms of the element/3 representation.
 *
 */
public class DocumentPrepare {

	/** engine for the unifications of the visitors */
	protected static final Prolog engine = new Prolog();

	/** the DOM document read from or built for the XML file */
	protected Document document;

	/** the file the visitor writes to */
	private String targetFile;

	/**
	 * parses the XML file into the document; on a failure the document stays null.
	 */
	protected void prepareParser(String theFileName) {
		try {
			document = newBuilder().parse(new File(theFileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * starts an empty document, to be written to the given file.
	 */
	protected void prepareVisitor(String theFileName) {
		// The name is stored before the builder is tried, so it is kept even when creating the
		// document fails.
		targetFile = theFileName;
		try {
			document = newBuilder().newDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new factory with default settings is made on every call, and no builder is kept between
	 * calls.
	 */
	private DocumentBuilder newBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public String getTargetFile() {
		return targetFile;
	}

	/** removes the quotes around an atom */
	protected String unbracket(String s) {
		String us = s;
		// Only the first character is checked, and the last one is dropped unchecked, so 'ab'
		// gives ab; an empty string throws from charAt(0).
		if (s.charAt(0) == '\'') {
			us = s.substring(1,s.length()-1);
		}
		return us;
	}

	/**
	 * the name of an attribute atom, e.g. id="7" gives id.
	 */
	protected String getAtt(String s) {
		// The cut is at the first '=', so a value containing '=' stays whole; with no '=' at all,
		// indexOf gives -1 and substring throws.
		return s.substring(0, s.indexOf('='));
	}

	/**
	 * the value of an attribute atom without its quotes, e.g. id="7" gives 7.
	 */
	protected String getSym(String s) {
		// For id="7", '=' is at 2, so the value runs from 4 up to 5, skipping the opening quote
		// and dropping the last character.
		return s.substring(s.indexOf('=') + 2, s.length() - 1);
	}
}
