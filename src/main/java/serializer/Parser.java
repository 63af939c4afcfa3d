package serializer;

import alice.tuprolog.Struct;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser class from XML tree to 2lp representation.
 *
 */		
public class Parser extends DocumentPrepare {
	
	/**
	 * Constructor.
	 */
	public Parser(String theFileName) {
		// initializer method
		prepareParser(theFileName);
	}

	/**
	 * passes the Prolog term of the document's first node to the consumer. 
	 */
	public void execute(Consumer c) {
		// Only the document's first child is converted. A node type that PrologTerm does not map
		// is passed on as null.
		c.consume(PrologTerm(document.getFirstChild()));
	}

	/**
	 * Method that build attributes part for node into the Struct. 
	 */
	public Struct AttributesList(Node nd) {
		NamedNodeMap map = nd.getAttributes();
		Node attribute = null;
		if (map == null)
			return new Struct();
		else {
			Struct retStruct = new Struct();
			for(int i = 0; i < map.getLength(); i++) {
				attribute = map.item(i);
				// Each attribute becomes one atom of the form name="value", e.g. id="7". Apostrophes
				// are doubled, so that the atom's printed form reads back as the same text.
				String att = attribute.getNodeName() + "=\"" + attribute.getTextContent().replace("'", "''") + "\"";
				// Prepending yields the attributes in reverse map order.
				retStruct = new Struct(new Struct(att), retStruct);
			}
			return retStruct;
		}
	}
	
	/**
	 * Method that build children part for node into the Struct. 
	 */
	public Struct ChildrenList(Node nd) {
		NodeList list = nd.getChildNodes();
		if (list == null)
			return new Struct();
		else {
			Struct retStruct = new Struct();
			Node child = null;
			Struct pt = null;
			// Walking backwards while prepending keeps document order. Nodes that map to null,
			// such as blank text or comments, are skipped.
			for(int i = list.getLength()-1; i >= 0; i--) {
				child = list.item(i);
				pt = PrologTerm(child);
				if (pt != null)
					retStruct = new Struct(pt, retStruct);
			}
			return retStruct;
		}
	}
	
	/**
	 * Method that constructs initial structure to work with: 
	 * <element/3, text/1>. 
	 */
	public Struct PrologTerm(Node nd) {
		Struct retStruct = null;
		// Node types not listed here, as well as the comment and instruction cases, yield null.
		switch(nd.getNodeType()) {
			case Node.ELEMENT_NODE:
				String name = nd.getNodeName();
				Struct attributes = AttributesList(nd);
				Struct children = ChildrenList(nd);
					retStruct = new Struct("element", new Struct(name), attributes, children);
				break;
			case Node.TEXT_NODE:
					// Whitespace-only text is dropped, and other text is stored trimmed, with its
					// apostrophes doubled as in the attributes.
					String value = nd.getTextContent().trim().replace("'", "''");
					if (!value.equals(""))
						retStruct = new Struct("text", new Struct(value));
				break;
			case Node.ENTITY_REFERENCE_NODE:
				break;
			case Node.COMMENT_NODE:
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				break;
		}
		return retStruct;
	}
}
