/*
 * Abstract sink for produced objects; getLast returns whatever a subclass kept.
 */
package serializer;

 public abstract class Consumer {
	 public abstract void consume(Object o);
	 public abstract Object getLast();
}
