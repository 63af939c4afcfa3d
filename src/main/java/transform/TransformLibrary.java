package transform;

import alice.tuprolog.Int;
import alice.tuprolog.InvalidTermException;
import alice.tuprolog.Library;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import serializer.CanonicalVisitor;
import serializer.Consumer;
import serializer.ConsumerVirtual;
import serializer.Parser;
import serializer.PrologTermNode;
import serializer.XMLVisitor;

/**
 * tuProlog Library that adds predicates to transform an XML tree from and to text files
 * from within the tuProlog engine. 
 *
 */
public class TransformLibrary extends Library {
	
	/**
	 * Methods named name_N form tuProlog predicates (boolean return) or evaluable functors (Term
	 * return) of arity N. These four fields hold the last string comparison and are shared by the
	 * comparison predicates, so calls must not overlap.
	 */
	private String S1String;
	private String S1UpperString;
	private String S2String;
	private String S2UpperString;
	
	public static final long serialVersionUID = 1L;

	/** 
	 * 1st argument: the file name
	 * 2nd argument: the XML tree as a term; if unbound, the file is read into it,
	 * otherwise the term is written to the file
	 */
	public boolean  parse2_2(Term fn, Term t) {
		try {
			if (t.getTerm().isVar()) {
				//
				// parse an XML file into a term
				//
				// filename to read the XML from
				if (fn.getTerm().isVar())
					return false;
				String filename = ((Struct)fn.getTerm()).toString();
				// Drops the first and last character, which assumes the atom prints quoted, e.g.
				// 'in.xml' becomes in.xml.
				filename = filename.substring(1,filename.length()-1);
				if (!(new File(filename).exists())) {
					System.err.println("FAIL file '" + filename + "' not found in parse2_2 !");
					// FAIL if the input file does not exist (insted of throwing exception and shut down the engine)
					return false;
				}
				Parser p = new Parser(filename);
			    Consumer cons = new ConsumerVirtual();
			    p.execute(cons);
                // parse the Prolog Term from the string
				unify(t, Term.parse((String) cons.getLast()));
				return true;
			}
			//
			// write the term to an XML file
			//
			// filename to write the XML to
			String filename = ((Struct)fn.getTerm()).toString();
			filename = filename.substring(1,filename.length()-1);
			
			XMLVisitor xml = new XMLVisitor(filename); 
	        PrologTermNode node = new PrologTermNode();
			node.setStructReference((Struct) t.copyGoal(new HashMap(), 0));
			node.accept(xml);
			String outputFile = xml.getTargetFile();
			// Cuts at the first dot, e.g. out.xml gives out. A name without a dot makes substring
			// throw, and that exception is not caught here.
			String filenameNoSuffix = outputFile.substring(0,outputFile.indexOf('.'));
			// unify with the written file name without suffix
			unify(fn, new Struct(filenameNoSuffix));
			return true;
		} catch(InvalidTermException e) {
			e.printStackTrace();
		} catch(ClassCastException e) {
			e.printStackTrace();
		}
		return false;
	}	

	/**	
	 *  This function do canonization of an XML tree, that modeled in 
	 * Prolog as a structure with 3 arguments- name, attr list and children 
	 * list. Canonization for each node is done separately by the CanonicalVisitor.
	 */
	public boolean canon_2(Term uncanonicalTerm, Term canonicalTerm) {
		try {
			CanonicalVisitor canon = new CanonicalVisitor();
			PrologTermNode node = new PrologTermNode();
			// The second argument is the input: it is canonized, and the result is unified with
			// the first.
			node.setStructReference((Struct)canonicalTerm.getTerm());
			node.accept(canon);
			return unify(uncanonicalTerm, canon.getCanonicalTerm().getStructReference());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/** removes the quotes around an atom */
	private String unbracket(String s) {
		String us = s;
		// An empty string makes charAt throw.
		if (s.charAt(0) == '\'') {
			us = s.substring(1,s.length()-1);
		}
		return us;
	}
	
	/** creates an atom from concatenating the given atoms
	 * @return NULL if an argument is NULL or not a ground atom, else a Prolog atom
	 */
	public Term cat_2(Term arg1, Term arg2) {
		String res;
		Struct a1;
		
		// A null result from a nested call propagates, so cat_3 to cat_8 yield null if any part is
		// not a ground atom.
		if (arg1 == null || arg2 == null) {
			return null;
		}
		if (!arg1.isGround() || !arg2.isGround()) {
			return null;
		}
		if (arg1.isList() || arg2.isList()) {
			return null;
		}
		if (arg1.isVar() || arg2.isVar()) {
			return null;
		}
		
		a1 = null;

		// from atom
		if (arg1.isAtom() && arg2.isAtom()) {
			// remove single quotes
			String sarg1 = unbracket(arg1.getTerm().toString());
			String sarg2 = unbracket(arg2.getTerm().toString());
			res = sarg1.concat(sarg2);
			a1 = new Struct(res);
		}
		return a1;
	}
	
	// one method per number of arguments (up to 8)
	public Term cat_3(Term arg1, Term arg2, Term arg3) {
		// Grouping keeps left-to-right order, e.g. cat_3(a,b,c) is cat_2(ab,c), giving abc.
		return cat_2(cat_2(arg1,arg2), arg3);
	}

	public Term cat_4(Term arg1, Term arg2, Term arg3, Term arg4) {
		return cat_2(cat_2(arg1,arg2), cat_2(arg3,arg4));
	}
	
	public Term cat_5(Term arg1, Term arg2, Term arg3, Term arg4, Term arg5) {
		return cat_2(cat_3(arg1,arg2,arg3), cat_2(arg4,arg5));
	}
	
	public Term cat_6(Term arg1, Term arg2, Term arg3, Term arg4, Term arg5, Term arg6) {
		return cat_2(cat_3(arg1,arg2,arg3), cat_3(arg4,arg5,arg6));
	}

	public Term cat_7(Term arg1, Term arg2, Term arg3, Term arg4, Term arg5, Term arg6, Term arg7) {
		return cat_2(cat_4(arg1,arg2,arg3,arg4), cat_3(arg5,arg6,arg7));
	}

	public Term cat_8(Term arg1, Term arg2, Term arg3, Term arg4, Term arg5, Term arg6, Term arg7, Term arg8) {
		return cat_2(cat_4(arg1,arg2,arg3,arg4), cat_4(arg5,arg6,arg7,arg8));
	}
	
	// used for concatenating a list of atoms
	public Term cat_1(Term arg) {
		Term res = null;
		
		if (!arg.isStruct()) {
			return null;
		}
		Iterator it = ((Struct)arg.getTerm()).listIterator();
		// An empty list gives null. A one-element list returns that element without checking that
		// it is an atom.
		if (it.hasNext()) {
			res = (Struct)it.next();
		} else 
			return null;
		
		while (it.hasNext()) {
			res = cat_2(res, (Struct)it.next());
		}
		return res;
	}

	/** converts a Term to a Float
	 * @param arg : in the form '"1.0"'
	 * @return a tuProlog Float
	 */
	public Term fnumber_1(Term arg) {
		ArithmeticTerm at = new ArithmeticTerm(arg);
		return at.fnumber();
	}

	/** converts a Term to an Integer
	 * @param arg : in the form '"1"'
	 * @return a tuProlog Int
	 */
	public Term inumber_1(Term arg) {
		ArithmeticTerm at = new ArithmeticTerm(arg);
		return at.inumber();
	}



	/** creates an atom from the text of the given term
	 * 
	 * @param arg is a Prolog term
	 * @return the atom without surrounding quotes
	 */
	public Term string_1(Term arg) {
		return new Struct(unbracket(arg.getTerm().toString()));
	}

	public boolean starts_with_2(Term arg1, Term arg2) {
		String str1 = unbracket(arg1.getTerm().toString());
		String str2 = unbracket(arg2.getTerm().toString());
		// There is no type check: the printed text of any term is compared.
		return str1.startsWith(str2);
	}

	public boolean contains_2(Term arg1, Term arg2) {
		if (arg1.isAtom() && arg2.isAtom()) {
			String str1 = unbracket(arg1.getTerm().toString());
			String str2 = unbracket(arg2.getTerm().toString());
			// An empty search atom always matches.
			return str1.indexOf(str2) != -1;
		} else {
			return false;
		}
	}

	public Term substring_before_2(Term arg1, Term arg2) {
		if (arg1.isAtom() && arg2.isAtom()) {
			if (arg1.isList() || arg2.isList()) {
				return null;
			}
			Struct res = null;
			String a = unbracket(arg1.getTerm().toString());
			String b = unbracket(arg2.getTerm().toString());
			if (a.indexOf(b) != -1) {
				// Cuts at the first occurrence, e.g. 'key=val' and '=' give key. No occurrence
				// gives null.
				String str = a.substring(0,a.indexOf(b));
				res = new Struct(str);
			}
			return res;
		} else {
			return null;
		}
	}
	
	public Term substring_after_2(Term arg1, Term arg2) {
		if (arg1.isAtom() && arg2.isAtom()) {
			if (arg1.isList() || arg2.isList()) {
				return null;
			}
			Struct res = null;
			String a = unbracket(arg1.getTerm().toString());
			String b = unbracket(arg2.getTerm().toString());
			if (a.indexOf(b) != -1) {
				// Also uses the first occurrence, e.g. 'key=val' and '=' give val.
				String str = a.substring(a.indexOf(b)+b.length(), a.length());
				res = new Struct(str);
			}
			return res;
		} else {
			return null;
		}
	}

	public Term substring_3(Term arg1, Term arg2, Term arg3) {
		String st1 = unbracket(arg1.getTerm().toString());
		// From is 1-based and to is inclusive, e.g. ('hello',2,4) gives ell. From below 1 or to
		// beyond the length throws StringIndexOutOfBoundsException. A non-atom first argument
		// gives null.
		if (arg2.isNumber() && arg3.isNumber()) {
			int f = ((alice.tuprolog.Number)arg2).intValue();
			int t = ((alice.tuprolog.Number)arg3).intValue();
			if (f > t) // substring/3 fails, if 'from' is behind 'to'
				return null;
			if (arg1.isAtom()) {
				// 1-based 'from', inclusive 'to'
				String str = st1.substring(f-1,t);
				return new Struct(str);
			}
		}
		return null;
	}

	/**
	 * substring(+String, +From): the part of String from position From to its end.
	 */
	public Term substring_2(Term strPrologSource, Term strPrologTarget) {
		// To is the length, e.g. ('hello',3) gives llo. A non-number second argument makes the
		// cast throw.
		return substring_3(strPrologSource, (alice.tuprolog.Number)strPrologTarget, new Int(unbracket(strPrologSource.getTerm().toString()).length()));
	}
	
	public Term string_length_1(Term arg1) {
		if (arg1.isList()) 
			return null;
		if (arg1.isCompound()) 
			return null;
		if (arg1.isNumber()) 
			return null;
		if (arg1.isVar()) 
			return null;
		if (!arg1.isGround()) 
			return null;
		int length = 0;

		if (arg1.isAtom()) {
			// remove single quotes
			String s = unbracket(arg1.getTerm().toString());
			// Counts UTF-16 chars after the quotes are removed, e.g. 'a b' gives 3.
			length = s.length();
			return new Int(length);
		}

		return null;
	}

	public Term normalize_space_1(Term arg1) {
		if (arg1.isList()) 
			return null;
		
		if (arg1.isAtom()) {
			// remove single quotes
			String s = unbracket(arg1.getTerm().toString()).trim().replaceAll("\\s+", " ");
			// The ends are trimmed and each inner run of white space becomes one space, e.g.
			// '  a  b ' gives 'a b'.
			return new Struct(s);
		}

		return null;
	}

	/**
	 * replaces each character of old in the string by the character
	 * at the same position in nwe, or removes it if nwe is shorter.
	 * @param arg1 string to altered
	 * @param old chars as source
	 * @param nwe chars as target
	 */
	public Term translate_3(Term arg1, Term arg2, Term arg3) {
		if (arg1.isList() || arg2.isList() || arg3.isList())
			return null;
		if (arg1.isAtom() && arg2.isAtom() && arg3.isAtom()) {
			// remove single quotes
			String s = unbracket(arg1.getTerm().toString());
			String old = unbracket(arg2.getTerm().toString());
			String nwe = unbracket(arg3.getTerm().toString());
			StringBuffer res = new StringBuffer();
			for(int i = 0; i < s.length(); i++) {
				int at = old.indexOf(s.charAt(i));
				
				// An old character with no partner in nwe is deleted, e.g. ('a-b','a-','A') gives
				// Ab. Each character is replaced once: ('ab','ab','ba') gives ba.
				if (at == -1) {
					res.append(s.charAt(i));
				} else if (at < nwe.length()) {
					res.append(nwe.charAt(at));
				}
			}
			return new Struct(res.toString());
		}
		return null;
	}

	/** returns <code>true</code> if the Term to be tested is a number
	 * @param arg
	 * @return <code>true</code> or <code>false</code> depending on the test
	 */
	public boolean isnumber_1(Term arg) {
		ArithmeticTerm at = new ArithmeticTerm(arg);
		return at.isnumber();
	}

	/** position(X,+List) gets the position of X in a list or atom (the first occurrence)
	 *  !! 1-based index (not 0-based) !!
	 * @param arg1 element to look for
	 * @param arg2 the list or atom to act on
	 * @return the position (an Int)
	 */
	public Term position_2(Term arg1, Term arg2) {
		TreeTerm tt = new TreeTerm(arg2);
		// TreeTerm is built from the second argument and applied to the first. The same holds for
		// the arithmetic functors below.
		return tt.position(arg1);
	}

	public Term plus_2(Term arg1, Term arg2) {
		TreeTerm tt = new TreeTerm(arg2);
		return tt.plus(arg1);
	}

	public Term minus_2(Term arg1, Term arg2) {
		TreeTerm tt = new TreeTerm(arg2);
		return tt.minus(arg1);
	}

	public Term mult_2(Term arg1, Term arg2) {
		TreeTerm tt = new TreeTerm(arg2);
		return tt.mult(arg1);
	}

	public Term div_2(Term arg1, Term arg2) {
		TreeTerm tt = new TreeTerm(arg2);
		return tt.div(arg1);
	}
	
	/**
	 * upcase(-Up, +Low)
	 * Up is instantiated to the upper case equivalent of Low. 
	 * => Also handles ä, and ü correctly!
	 */
	public boolean upcase_2(Term arg1, Term arg2) {
		if (!arg2.isAtom()) {
			return false;
		}
		// toUpperCase uses the default locale and may change the length, e.g. ß becomes SS.
		String str = unbracket(arg2.getTerm().toString()).toUpperCase();
		if (unify(arg1, new Struct(str))) {
			return true;
		}
		return false;
	}
	
	/**
	 * returns String value of a Prolog string or atom-string-constant
	 */
	private String extractString(Term arg) {
		return unbracket(arg.getTerm().toString());
	}
	
	private void extractStrings(Term arg1, Term arg2) {
		// Must run first in each comparison predicate, since it refills the shared fields.
		S1String = extractString(arg1);
		S1UpperString = S1String.toUpperCase();

		S2String = extractString(arg2);
		S2UpperString = S2String.toUpperCase();
	}
	
	/**
	 * true, if S1String sorts before S2String, ignoring case first, then UpperCase before LowerCase
	 */
	public boolean upper_first_2(Term arg1, Term arg2) {
		extractStrings(arg1, arg2);
		
		// Case-insensitive order comes first. On a tie, the raw compare puts upper case first,
		// e.g. Abc before abc. Equal strings give false.
		if (S1UpperString.compareTo(S2UpperString) == 0) {  // equal ignoring case
			if (S1String.compareTo(S2String) < 0) {
				return true;
			}
		} else {
			if (S1UpperString.compareTo(S2UpperString) < 0) {
				return true;
			}
		}
		
		return false;
	}


	/**
	 * true, if S1String sorts before S2String, ignoring case first, then LowerCase before UpperCase
	 */
	public boolean lower_first_2(Term arg1, Term arg2) {
		extractStrings(arg1, arg2);
		
		if (S1UpperString.compareTo(S2UpperString) == 0) {  // equal ignoring case
			// The reversed tie-break puts abc before Abc. Equal strings give false.
			if (S1String.compareTo(S2String) > 0) {
				return true;
			}
		} else {
			if (S1UpperString.compareTo(S2UpperString) < 0) {
				return true;
			}
		}
		
		return false;
	}



	/**
	 * true, if S1String is smaller than S2String (UpperCase sorts before LowerCase)
	 */
	public boolean first_upper_2(Term arg1, Term arg2) {
		extractStrings(arg1, arg2);
		
		// Plain UTF-16 order, so every upper-case ASCII letter sorts before every lower-case one,
		// e.g. Z before a.
		if (S1String.compareTo(S2String) < 0) {
			return true;
		}
		
		return false;
	}


	/**
	 * true, if S1String sorts before S2String, LowerCase letters before any other character
	 */
	public boolean first_lower_2(Term arg1, Term arg2) {
	    String arg1StrVal = unbracket(arg1.getTerm().toString());
	    String arg2StrVal = unbracket(arg2.getTerm().toString());
		
	    char c1Chars[] = arg1StrVal.toCharArray();
	    char c2Chars[] = arg2StrVal.toCharArray();
		
		char c1Char;
		char c2Char;
		int minLength = Math.min(c1Chars.length, c2Chars.length);
		boolean c1Lower;
		boolean c2Lower;
		for (int i=0; i<minLength; i++) {
			c1Char = c1Chars[i];
			c2Char = c2Chars[i];
			// Only ASCII a-z count as lower case; all other characters compare by code.
			c1Lower = (c1Char >= 'a' && c1Char <= 'z'); 
			c2Lower = (c2Char >= 'a' && c2Char <= 'z'); 
			
			// a LowerCase letter sorts before any other character
			if (c1Lower && !c2Lower) {
				return true;
			} else if (!c1Lower && c2Lower) {
				return false;
			} else if (c1Chars[i] < c2Chars[i]) {
				return true;
			} else if (c1Chars[i] > c2Chars[i]) {
				return false;
			}
			
			// must continue, if both equal
		}

		// A proper prefix sorts first, e.g. ab before abc.
		return c1Chars.length < c2Chars.length;
	}

}
