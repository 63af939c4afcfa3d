/*
 * Wraps one tuProlog Struct: accept hands the node itself to the visitor, which reads the term
 * back through getStructReference.
 */
package serializer;

import alice.tuprolog.Struct;

/**
 * A node of the element/3 and text/1 tree, handed to a Visitor.
 *
 */
public class PrologTermNode {

	private Struct structReference;

	public Struct getStructReference() {
		return structReference;
	}

	public void setStructReference(Struct s) {
		structReference = s;
	}

	/**
	 * hands this node to the visitor.
	 */
	public void accept(Visitor v) {
		v.visit(this);
	}
}
