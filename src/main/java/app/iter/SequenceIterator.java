package app.iter;

import java.util.Iterator;

/**
 * An iterator over a collection of elements, of type `E`.
 *
 * @see Iterator
 */
public interface SequenceIterator<E> extends Iterator<E> {
}
