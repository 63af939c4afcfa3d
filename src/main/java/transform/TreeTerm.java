/*
 * Wraps a tuProlog term shaped as element(Name, Attributes, Children). The arithmetic methods take
 * a number from the first text child of both the operand and the wrapped tree, combine them, and
 * return the result as an atom. position finds a child's index. All instances share one static
 * Prolog engine for unification, and methods return null when a term does not have the element
 * shape.
 */
package transform;

import alice.tuprolog.Int;
import alice.tuprolog.Prolog;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Var;

import java.util.Iterator;

public class TreeTerm {

	private Term tree;

	/** engine for the unifications */
	private static final Prolog engine = new Prolog();

	public TreeTerm() {
		this.tree = null;
	}

	public TreeTerm(Term tree) {
		this.tree = tree;
	}

	/**
	 * Needs element(_, _, [text(V)|_]), so the first child must be the text node or null is
	 * returned. Non-numeric text makes parseDouble throw.
	 */
	private alice.tuprolog.Double extractNumber(Term tree) {

		Var name = new Var();
		Var attributes = new Var();
		Var children = new Var();
		Var value = new Var();

		boolean ris = tree.getTerm().unify(engine,
				new Struct("element", name, attributes, children));

		if (!ris)
			return null;
			
		ris = children.getTerm().unify(engine,
				new Struct(new Struct("text", value), new Var()));

		if (!ris)
			return null;
			
		String number = unbracket(value.getTerm().toString());
	
		return new alice.tuprolog.Double(Double.parseDouble(number));
	}

	/**
	 * Drops the first and last character when the text starts with a single quote.
	 */
	private String unbracket(String s) {
		
		String ris = s;
		
		if(s.charAt(0) == '\'')
			ris = s.substring(1, s.length() - 1);
		
		return ris;
	}
	
	/**
	 * Returns the 1-based index of the first child matching el_struct, or null if the tree is not
	 * an element or no child matches.
	 */
	public Term position(Term el_struct) {

		Var name = new Var();
		Var attributes = new Var();
		Var children = new Var();
		
		Int ris = null;

		boolean ln_ris = tree.getTerm().unify(engine,
				new Struct("element", name, attributes, children));

		if (!ln_ris)
			return ris;
		
		Iterator it = ((Struct)children.getTerm()).listIterator();
		
		int i;
		for(i=0;it.hasNext();i++) {
			
			Struct t = (Struct) it.next();
			
			if (t.match(el_struct))
				return new Int(++i);
			
		}
		
		return ris;
	}

	
	public Term plus(Term operand) {
		
		alice.tuprolog.Double a = extractNumber(operand);
		alice.tuprolog.Double b = extractNumber(tree);

		if (a == null || b == null)
			return null;
		
		double aa = a.doubleValue();
		double bb = b.doubleValue();
		
		// An integral sum becomes an integer atom, so 2.5 + 1.5 gives "4" and 2.5 + 1.0 gives
		// "3.5".
		int r = (int)(aa + bb);
		if(aa + bb == r)
			return new Struct(String.valueOf(r));
		
		a = new alice.tuprolog.Double(aa + bb);
		return new Struct(a.toString());
	}
	
	/**
	 * Computes the operand minus the tree's number, so operand 5 and tree 2 give "3".
	 */
	public Term minus(Term operand) {
		
		alice.tuprolog.Double a = extractNumber(operand);
		alice.tuprolog.Double b = extractNumber(tree);

		if (a == null || b == null)
			return null;
		
		double aa = a.doubleValue();
		double bb = b.doubleValue();
		
		int r = (int)(aa - bb);
		if(aa - bb == r)
			return new Struct(String.valueOf(r));
		
		a = new alice.tuprolog.Double(aa - bb);
		return new Struct(a.toString());
	}

	public Term mult(Term operand) {
		
		alice.tuprolog.Double a = extractNumber(operand);
		alice.tuprolog.Double b = extractNumber(tree);

		if (a == null || b == null)
			return null;
		
		double aa = a.doubleValue();
		double bb = b.doubleValue();
		
		// With both factors integral, the product is taken as longs, so 3 * 4 gives "12".
		if((int)aa == aa && (int)bb == bb)
			return new Struct(String.valueOf((long)aa * (long)bb));
		
		a = new alice.tuprolog.Double(aa * bb);
		return new Struct(a.toString());
	}
	
	/**
	 * Divides the operand by the tree's number, so 7 / 2 gives "3.5" and 6 / 2 gives "3".
	 */
	public Term div(Term operand) {
		
		alice.tuprolog.Double a = extractNumber(operand);
		alice.tuprolog.Double b = extractNumber(tree);

		if (a == null || b == null)
			return null;
		
		double aa = a.doubleValue();
		double bb = b.doubleValue();
		
		//controllo i casi particolari di Inf...
		if (bb == 0) {
			if (aa == 0)
				return new Struct("NaN");
			else if (aa < 0)
				return new Struct("-Infinity");
			else
				return new Struct("Infinity");
		}
				
		long r = (long)(aa / bb);
		if(aa / bb == r)
			return new Struct(String.valueOf(r));
		
		a = new alice.tuprolog.Double(aa / bb);
		return new Struct(a.toString());
	}


	
}
