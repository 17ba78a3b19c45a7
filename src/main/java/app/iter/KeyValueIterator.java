package app.iter;

import java.util.Iterator;

/**
 * Iteration yields keys only; the value for the current key is read separately through getValue.
 */
public interface KeyValueIterator<K, V> extends Iterator<K> {

    /**
     * Returns the value belonging to the current key.
     *
     * @return The value of the current entry.
     */
    V getValue();

    /**
     * @return `true` if the iterator has more elements, `false` otherwise.
     * @see Iterator#hasNext
     */
    @Override
    boolean hasNext();

    /**
     * @return the next element in the iteration.
     * @throws NoSuchElementException if the iteration has no more elements.
     */
    @Override
    K next();

}
