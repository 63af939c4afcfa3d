/*
 * Checks the predicates and arithmetic functors a script can use. Each test gives a theory whose
 * go(R) collects its results into one list, compared as printed text. solve loads the theory into
 * a fresh Main, runs go(R). and reads R back. The ok/2 clause turns a goal's success or failure
 * into yes or no, so one assertion covers both.
 */
package transform;

import static org.junit.Assert.assertEquals;

import alice.tuprolog.Struct;

import org.junit.Test;

/**
 * The script library, through an engine that loads it as Main does.
 */
public class TransformLibraryTest {

	/** solves go(R) with the given clauses and returns R; ok(G, R) tells whether G succeeds */
	private String solve(String theory) {
		Main m = new Main();
		m.setTheory("ok(G, R) :- (call(G) -> R = yes ; R = no).\n" + theory);
		m.executeGoal("go(R).");
		// The result is the solved go(R); getTerm follows R's binding, and atoms are printed
		// quoted only when needed, e.g. 'hello world' but helloxy.
		return ((Struct) m.getResult()).getArg(0).getTerm().toString();
	}

	@Test
	public void parse2FailsOnAMissingFile() {
		assertEquals("no", solve("f('nothere.xml'). go(R) :- f(F), (parse2(F, X) -> R = yes ; R = no)."));
	}

	@Test
	public void stringFunctors() {
		// Positions count from 1 and are inclusive: substring(hello, 2, 4) is ell. A start past
		// the end fails. translate drops the dash because it has no replacement, giving 'Ab'.
		assertEquals("['hello world',helloxy,hellobcdefgh,hello,ell,llo,no,key,val,5,'a b',ba,'Ab',no]",
				solve("go(R) :- S = hello, W = '  a  b ', K = 'key=val', E = '=', "
				+ "A is cat(S, ' ', world), B is cat([S, x, y]), C is cat(S, b, c, d, e, f, g, h), "
				+ "D is string(S), F is substring(S, 2, 4), G is substring(S, 3), "
				+ "ok(_ is substring(S, 4, 2), H), I is substring_before(K, E), J is substring_after(K, E), "
				+ "L is string_length(S), M is normalize_space(W), N is translate(ab, ab, ba), "
				+ "O is translate('a-b', 'a-', 'A'), ok(_ is cat(f(S), S), P), "
				+ "R = [A, B, C, D, F, G, H, I, J, L, M, N, O, P]."));
	}

	@Test
	public void numberFunctorsAndTest() {
		// The text values 7.5 and 2.5 give '10', '5', '18.75' and '3' as quoted atoms, and
		// position is 2 because C is T's second child.
		assertEquals("[1.5,12,yes,no,'10','5','18.75','3',2]",
				solve("go(R) :- F = '1.5', I = '12', N = 3, X = element(n, [], [text('7.5')]), "
				+ "Y = element(n, [], [text('2.5')]), C = element(b, [], []), T = element(r, [], [element(a, [], []), C]), "
				+ "A is fnumber(F), B is inumber(I), ok(isnumber(N), D), ok(isnumber(I), E), "
				+ "P is plus(X, Y), M is minus(X, Y), U is mult(X, Y), V is div(X, Y), O is position(C, T), "
				+ "R = [A, B, D, E, P, M, U, V, O]."));
	}

	@Test
	public void stringPredicates() {
		// Upper-casing turns ß into SS, so the result is longer than the input.
		assertEquals("[yes,no,yes,no,'GRÜSSE Ä']",
				solve("go(R) :- S = hello, A = he, B = ll, C = xy, L = 'grüße ä', "
				+ "ok(starts_with(S, A), P), ok(starts_with(S, B), Q), ok(contains(S, B), X), ok(contains(S, C), Y), "
				+ "upcase(U, L), R = [P, Q, X, Y, U]."));
	}

	@Test
	public void orderingPredicates() {
		// first_lower(ab, abc) succeeds and the reverse fails, so a prefix sorts first.
		assertEquals("[yes,no,yes,no,yes,no,yes,no,yes,no,yes]",
				solve("go(R) :- L = abc, U = 'Abc', Z = 'Z', A = a, P = ab, "
				+ "ok(upper_first(U, L), R1), ok(upper_first(L, U), R2), ok(lower_first(L, U), R3), ok(lower_first(U, L), R4), "
				+ "ok(first_upper(Z, A), R5), ok(first_upper(A, Z), R6), ok(first_lower(A, Z), R7), ok(first_lower(Z, A), R8), "
				+ "ok(first_lower(P, L), R9), ok(first_lower(L, P), R10), ok(upper_first(P, L), R11), "
				+ "R = [R1, R2, R3, R4, R5, R6, R7, R8, R9, R10, R11]."));
	}
}
