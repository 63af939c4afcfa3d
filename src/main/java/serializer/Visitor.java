/*
 * Single callback that receives a PrologTermNode to process or transform.
 */
package serializer;

public interface Visitor {
	public void visit(PrologTermNode ptn);
}
