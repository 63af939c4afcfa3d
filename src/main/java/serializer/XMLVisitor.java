/*
 * Turns a Prolog term built from element/3 and text/1 structures into a DOM tree and writes it as
 * indented UTF-8 XML to the target file. visit builds the tree through myVisit, appends the root
 * to the inherited document, then serializes that root. myVisit recurses over each children list,
 * wrapping every child in a fresh PrologTermNode before visiting it.
 */
package serializer;

import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Var;

import java.io.FileWriter;
import java.util.Iterator;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMLVisitor - represent tree structures using unspecified element tags,
 *  unspecified element attribute, and unspecified text node values.
 *
 */
public class XMLVisitor extends DocumentPrepare implements Visitor {
	
	public XMLVisitor(String theFileName) {	
		prepareVisitor(theFileName);
	}
	
	/**
	 * Serialization errors, including failing to open the target file, are only printed, and the
	 * root stays appended to the document.
	 */
	public void visit(PrologTermNode ptn) {
		Node currentNode = myVisit(ptn);
		document.appendChild(currentNode);
		try {
			OutputFormat of = new OutputFormat(document);
	        of.setIndent(5);
	        of.setEncoding("UTF-8");
	        FileWriter writer = new FileWriter(getTargetFile());
	        XMLSerializer serializer = new XMLSerializer(writer, of);
	        serializer.asDOMSerializer();
	        serializer.serialize((Element)currentNode);
	        writer.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public Node myVisit(PrologTermNode ptn) {
		Struct ptr = ptn.getStructReference();
		Term attlist = null;
		Term children = null;
		Term tag = null;
		String att, sym, name;
		Var attribute = new Var();
		Var child = new Var();
		Var tagName = new Var();
		Node currentNode = null;
		// match only tests the three-argument shape; unify then binds tagName, attribute and child
		// to the actual arguments.
		if (ptr.match(new Struct("element",new Var(),new Var(),new Var()))) {
			ptr.unify(engine, new Struct("element", tagName, attribute, child));
			attlist = attribute.getTerm();
			children = child.getTerm();
			tag = tagName.getTerm();
			name = unbracket(tag.toString());
			currentNode = document.createElement(name);
			Iterator it = ((Struct)attlist).listIterator();
			while (it.hasNext()) {
				// Attribute atoms made by Parser look like id="7"; getAtt and getSym supply the
				// name and value for setAttribute from that text.
				name = unbracket(((Struct)it.next()).toString());
				att = getAtt(name);
				sym = getSym(name);
				((Element)currentNode).setAttribute(att,sym);
			}
			// An empty children list adds nothing; otherwise each child is converted recursively
			// and appended in list order.
			if (!children.equals(new Struct())) {
				it = ((Struct)children.getTerm()).listIterator();
				while (it.hasNext()) {
					PrologTermNode tempNode = new PrologTermNode();
					tempNode.setStructReference((Struct)it.next());
					currentNode.appendChild(myVisit(tempNode));
				}
			}
		}
		else if (ptr.match(new Struct("text", new Var()))) {
			// For text/1 the tagName variable is reused to receive the text atom, which becomes a
			// DOM text node.
			ptr.unify(engine, new Struct("text", tagName));
			name = unbracket(tagName.getTerm().toString());
			currentNode = document.createTextNode(name);
		}
		else if (ptr.match(new Struct())) {
			// do nothing
		}
		else
			throw new IllegalArgumentException("malformed structure in XMLVisitor.visit parsed!!!");
		// Returns null for the empty list.
		return currentNode;
	}	
}
