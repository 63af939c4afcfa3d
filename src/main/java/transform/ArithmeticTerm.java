package transform;

import alice.tuprolog.Int;
import alice.tuprolog.Term;

public class ArithmeticTerm {

	private Term tree;
	
	public ArithmeticTerm() {
		// With no term, every method throws NullPointerException.
		tree = null;
	}
	
	public ArithmeticTerm(Term t) {
		tree = t;
	}
	
	/** removes the quotes around an atom */
	private String unbracket(String s) {
		String us = s;
		// Only a leading quote is checked, but then both ends are cut. An empty string makes
		// charAt throw.
		if (s.charAt(0) == '\'') {
			us = s.substring(1,s.length()-1);
		}
		return us;
	}
	
	/** converts the atom (e.g. '1.0') to a Float
	 * @return a tuProlog Float, or null if the term is no atom
	 */
	public Term fnumber() {
		alice.tuprolog.Float number = null;
		if (tree.isAtom()) {
			// remove single quotes
			String t = unbracket(tree.getTerm().toString());
			// Text that is not a number throws NumberFormatException, which this method does not
			// catch.
			number = new alice.tuprolog.Float(Float.parseFloat(t));
		}
		return number;
	}
	
	/** converts the atom (e.g. '1') to an Integer
	 * @return a tuProlog Int, or null if the term is no atom
	 */
	public Term inumber() {
		Int number = null;
		if (tree.isAtom()) {
			// remove single quotes
			String t = unbracket(tree.getTerm().toString());
			// Values outside the int range also throw NumberFormatException.
			number = new Int(Integer.parseInt(t));
		}
		return number;
	}

	/** returns <code>true</code> if the Term to be tested is a number
	 * @return <code>true</code> or <code>false</code> depending on the test
	 */
	public boolean isnumber() {
		return tree.getTerm().isNumber(); 
	}
	
}
