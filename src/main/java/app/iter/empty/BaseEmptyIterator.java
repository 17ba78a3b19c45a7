/*
 * Subclasses inherit hasNext and next, so any loop over them ends at once; remove keeps Iterator's
 * default, which throws.
 */
package app.iter.empty;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base of the empty iterators: there is never a next element.
 */
public abstract class BaseEmptyIterator<E> implements Iterator<E> {

    public boolean hasNext() {
        return false;
    }

    public E next() {
        throw new NoSuchElementException("Iterator contains no elements");
    }
}
