package serializer;

/**
 * Consumer.
 * This Consumer writes to System.out
 *
 */
public class ConsumerConsole extends Consumer {
	
	public void consume(Object o) {
		System.out.println(o);
	}

	/**
	 * Nothing is stored, so this always returns null.
	 */
	public Object getLast() {
		return null;
	}
	
}
