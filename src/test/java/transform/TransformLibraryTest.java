package transform;

import static org.junit.Assert.assertEquals;

import alice.tuprolog.Struct;

import org.junit.Test;

/**
 * The script library, through an engine that loads it as Main does.
 */
public class TransformLibraryTest {

	/** solves go(R) with the given clauses and returns R */
	private String solve(String theory) {
		Main m = new Main();
		m.setTheory(theory);
		m.executeGoal("go(R).");
		return ((Struct) m.getResult()).getArg(0).getTerm().toString();
	}

	@Test
	public void parse2FailsOnAMissingFile() {
		assertEquals("no", solve("f('nothere.xml'). go(R) :- f(F), (parse2(F, X) -> R = yes ; R = no)."));
	}
}
