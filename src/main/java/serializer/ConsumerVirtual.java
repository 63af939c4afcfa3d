package serializer;

/**
 * Consumer.
 * This Consumer keeps the string value of the last consumed object
 * and returns it on "getLast()"
 *
 */
public class ConsumerVirtual extends Consumer {

	private String s = "";
	
	public void consume(Object o) {
		// Each call overwrites the previous value, and only the string form is kept.
		s = o.toString();
	}

	public Object getLast() {
		return s;
	}
	
}
