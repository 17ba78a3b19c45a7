package app.iter;

import java.util.Iterator;

/**
 * An iterator over a collection of elements of type `E`.
 */
public interface ElementIterator<E> extends Iterator<E> {
}
