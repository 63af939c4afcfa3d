package transform;

import alice.tuprolog.InvalidLibraryException;
import alice.tuprolog.InvalidTheoryException;
import alice.tuprolog.MalformedGoalException;
import alice.tuprolog.NoSolutionException;
import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Term;
import alice.tuprolog.Theory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * the back-end of the XTransformer: to execute the transformation rules.
 * 
 * The transformations are specified as tuProlog facts and rules.
 * 
 * USAGE OF xtl.jar:
 * <pre>
 * 	java -jar xtl.jar <em>input-xml</em> <em>transformation-rules</em> <em>output-xml</em>
 * </pre>
 * e.g.
 * <pre>
 * 	java -jar xtl.jar input.xml eliminate-comments.pl output.xml
 * </pre>
 * <p>
 * <em>input-xml</em> and <em>transformation-rules</em> are the input files which have
 * to exist and have to be syntactically correct.
 * <p>
 * "incoming/1" and "outgoing/1" facts are defined automatically,
 * "operators.pl" will be added automatically, too (see below)
 * 
 *
 */
public class Main {

	/** reference to the main tuProlog engine */	
	private Prolog engine; 
	/** the result of the main goal get executed */
	private SolveInfo result;
	
	private TransformLibrary library;
	
	/**
	 * The library is loaded before any theory is set. If loading fails, the process exits with
	 * status 88.
	 */
	public Main() {
		engine = new Prolog();
		
		// use the transformation library (for primitive, recursive transformation rules)
		library = new TransformLibrary(); 
		try {
			engine.loadLibrary(library);
		} catch (InvalidLibraryException e) {
			System.err.println("Error: could not load library !");
			e.printStackTrace();
			System.exit(88);
		}
	}
	
	public void setTheory(String t) {
		try {
			Theory theory = new Theory(t);
			// The whole theory replaces any earlier one. On a syntax error the full text is echoed
			// and the process exits with status 99.
			engine.setTheory(theory);
        } catch(InvalidTheoryException e) {
        	System.err.println("Error: invalid theory set at line " + e.line + " pos " + e.pos + " with message " + e.getMessage());
        	System.out.println(">>>\n" + t + "\n<<<");
        	System.exit(99);
        }
	}
	
	/** reads a Prolog program (a theory) from a file
	 * @param filename (+ path) of the file with a theory inside
	 * @param extension the extension the file has to have
	 * @return a String which contains the theory
	 */
	public static String readProgramFromFile(String filename, String extension) {
		String s = null;
		
		// check extension
		int idx = filename.lastIndexOf(".");
		System.out.println("DEBUG: reading file " + filename + " with extension " + (idx == -1 ? "" : filename.substring(idx)) );
		// The extension is compared with its dot and case-sensitively, so "in.XML" does not pass
		// ".xml".
		if (idx == -1 || ! filename.substring(idx).equals(extension)) {
			System.err.print("Error: file needs to have extension " + extension + "!");
			System.exit(3);
		}
		
	  	File f = new File(filename);
	  	FileReader fr = null;
	  	try {
	  		fr = new FileReader(f);
		    char[] chrArray = new char[(int)f.length()];
		    // put all the contents of the file in one string, reading until the end of the file
		    int n = 0, r;
		    while (n < chrArray.length && (r = fr.read(chrArray, n, chrArray.length - n)) > 0)
		    	n += r;
		    s = new String(chrArray, 0, n);
		    fr.close();
		} catch(IOException e) {
			System.err.println("Error: Could not open file '" + filename +"' !");
			// Open or read failures exit with status 50.
			System.exit(50);
		}
    	   
     	return s; 
	}
	
	
	public void executeGoal(String goal) {
		try {
			System.out.println("DEBUG Execute GOAL: " + goal);
			// Only the first solution is kept; later solutions are never asked for.
			result = engine.solve(goal);
		} catch (MalformedGoalException e) {
			System.out.println("Used Theory:\n>>>\n" + library.getTheory() + "\n<<<");
			System.err.println("Error: Malformed goal: '" + goal + "' !");
			System.exit(60);
		}
	}
	
	public Term getResult() {
		try {
			if (result == null) {
				System.err.println("Error: no result yet available (maybe you have forgotten to call a goal)!");
				System.exit(71);
				// Needed by the compiler, since System.exit does not return.
				return null;
			}
			return result.getSolution();
		} catch (NoSolutionException e) {
			System.out.println("Used Theory:\n>>>\n" + library.getTheory() + "\n<<<");
			System.err.println("Error: No solution available!");
			System.exit(72);
			return null;
		}
	}
	

	public static void main(String args[]) {
		if (args.length != 3) {
			System.out.println("Usage :> java xtl.jar INPUT.xml SCRIPT.pl OUTPUT.XML");
			System.exit(-1);
		}
		System.out.println("DEBUG: XTL " + args[0] + " " + args[1] + " " + args[2]);
		
		String fileinput = args[0];
		String filetransformationrules = args[1];
		String fileoutput = args[2];

		// just check, if the XML input file does exist (is not needed for the further processing)
		readProgramFromFile(fileinput, ".xml");
		
		String prologprogram = readProgramFromFile(filetransformationrules, ".pl");

		// get the common operators for the scripts
		String operators = readProgramFromFile("operators.pl", ".pl");
		
		// define beforehand the file names as Prolog facts
		// so that the Prolog transformation rules will work with them
		String factInput = "incoming('" + fileinput + "').";
		String factOutput = "outgoing('" + fileoutput + "').";
		
		Main xtransformer = new Main();
		// Order matters: the facts and operators.pl come before the user's rules, so anything
		// operators.pl declares is in force when those rules are read.
		xtransformer.setTheory(factInput + "\n" + factOutput + "\n\n" +
				operators + "\n\n" + prologprogram);

		// run the transformation
		xtransformer.executeGoal("go(XIN,XOUT).");

		// get the solution of the goal execution
		Term res = xtransformer.getResult();
		
		System.out.println("DEBUG: outgoing XML as Prolog term: " + res.getTerm().toString());
		
		System.out.println("...ready!");
		
	}
	
}
