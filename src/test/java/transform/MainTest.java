/*
 * Runs Main end to end on files in a JUnit temporary folder. The transform helper writes the XML
 * and the script, calls Main.main in this JVM and reads the output back. The run helper starts a
 * child JVM so that exit codes can be checked. CANON defines go/2 from incoming, parse2, canon and
 * outgoing.
 */
package transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line: Main run from the project's root, where operators.pl is.
 */
public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String CANON =
			"go(XIN, XOUT) :- incoming(I), parse2(I, XIN), canon(XOUT, XIN), outgoing(O), parse2(O, XOUT).\n";

	/** writes the input and the script, runs Main on them and returns the output file's text */
	private String transform(String xml, String script) throws Exception {
		File in = write("in.xml", xml);
		File pl = write("script.pl", script);
		File out = new File(folder.getRoot(), "out.xml");
		Main.main(new String[] {in.getPath(), pl.getPath(), out.getPath()});
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	private File write(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void canonizesTheInputIntoTheOutputFile() throws Exception {
		String out = transform("<r b=\"2\" a=\"1\"><x/><y c=\"3\">t</y></r>", CANON);
		assertTrue(out, out.contains("<r a=\"1\" b=\"2\">"));
		// All whitespace is stripped so that indentation does not matter, which also joins "y c"
		// into "yc".
		assertTrue(out, out.replaceAll("\\s", "").contains("<x/><yc=\"3\">t</y></r>"));
	}

	@Test
	public void keepsAnApostropheThroughAUtf8Script() throws Exception {
		// The comment line puts non-ASCII bytes into the UTF-8 script, and the apostrophe must
		// survive in both the attribute and the text.
		String out = transform("<p q=\"it's\">it's</p>", "% Grüße\n" + CANON);
		assertTrue(out, out.contains("<p q=\"it's\">it's</p>"));
	}

	@Test
	public void refusesWithItsExitCodes() throws Exception {
		String xml = write("in.xml", "<a/>").getPath();
		String pl = write("ok.pl", "go(X, Y).").getPath();
		String out = new File(folder.getRoot(), "out.xml").getPath();
		// The expected codes are 255 for two arguments, 3 when the script is given as the XML
		// file, 50 for a missing XML file, 99 for a script that does not parse, and 72 for a go/2
		// that fails.
		assertEquals(255, run("a", "b"));
		assertEquals(3, run(pl, pl, out));
		assertEquals(50, run(folder.getRoot() + "/none.xml", pl, out));
		assertEquals(99, run(xml, write("bad.pl", "go(X, Y) :- (").getPath(), out));
		assertEquals(72, run(xml, write("no.pl", "go(X, Y) :- fail.").getPath(), out));
	}

	/** runs Main in a child JVM and returns its exit code */
	private int run(String... args) throws Exception {
		// The four fixed slots hold the java binary, -cp, this test's class path and the main
		// class, and Main's arguments follow them.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "transform.Main";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Output and errors are merged into a fresh file, so the child never blocks on a full
		// pipe.
		return new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(folder.newFile()).start().waitFor();
	}
}
