package serializer;

import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Var;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Rewrites element/3 trees into a canonical form: attributes sorted and de-duplicated, and
 * children canonized recursively in their original order.
 */
public class CanonicalVisitor extends DocumentPrepare implements Visitor {
	
	private PrologTermNode canonicalTerm = new PrologTermNode();
	
	/**
	 * Method to get the output produced after canon_2/2 call.
	 */
	public PrologTermNode getCanonicalTerm() {
		return canonicalTerm;
	}
	
	/**
	 * Method that contains operations related to canonization process.
	 */
	public void visit(PrologTermNode ptn) {
		canonicalTerm.setStructReference(myVisit(ptn.getStructReference()));
	}

	/**
	 * Method to do canonization of the attributes part.
	 */
	private Struct canonizeAttributes(Struct lista) {
		// comparator for descending string order
		class ReverseStringComparator implements Comparator {
			public int compare(Object o1, Object o2) {
				return ((String)o2).compareTo((String)o1);
			}
		}
		// The descending set drops duplicate attribute strings. Prepending in descending order
		// then yields an ascending list, e.g. b then a gives [a,b].
		TreeSet<String> orderedAttributesList = new TreeSet<String>(new ReverseStringComparator());
		Struct canonicalLista = new Struct();
		Iterator i = lista.listIterator();
		while (i.hasNext())
			orderedAttributesList.add(((Struct)i.next()).toString());
		i = orderedAttributesList.iterator();
		while (i.hasNext())
			canonicalLista = new Struct(new Struct(unbracket(((String)i.next()))),
					canonicalLista);
		return canonicalLista;
	}

	/**
	 * Visiting children method.
	 */
	private Struct visitChildren(Term children) {
		Struct childrenCanonList = new Struct();
		Iterator i;
		Struct auxStruct;
		Stack childStack;
		
		// The empty list stands for no children and comes back as an empty list.
		if (!children.equals(new Struct())) {
			i = ((Struct)children.getTerm()).listIterator();
			// Pushing and then popping reverses twice, so prepending keeps the input order:
			// c1,c2,c3 comes back as [c1,c2,c3].
			childStack = new Stack();
			while (i.hasNext())
				childStack.push(myVisit((Struct)i.next()));
			while (!childStack.isEmpty()) {
				auxStruct = (Struct)childStack.pop();
				childrenCanonList = new Struct(auxStruct, childrenCanonList);
			}
		}
		return childrenCanonList;
	}
	
	/**
	 * Recursive method for node transformation in a canonical form.
	 * Anything that is not an element is returned unchanged.
	 */
	public Struct myVisit(Struct ptr) {
		Struct canonizedS = ptr;
		Struct attributes = null;
		Struct children = null;
		Var name = new Var();
		Var attribute = new Var();
		Var child = new Var();	

		// Any other term, such as text/1, is returned as the same object.
		if (ptr.match(new Struct("element",new Var(),new Var(), new Var()))) {
				ptr.unify(engine, new Struct("element", name, attribute, child));
				attributes = canonizeAttributes((Struct)attribute.getTerm());
				children = visitChildren(child.getTerm());
				canonizedS = new Struct("element", name, attributes, children);
		}
	
		return canonizedS;
	}
}
