package app.iter.empty;

/**
 * Base class for empty key/value iterators; there is never a value to return.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class AbstractEmptyKeyValueIterator<K, V> extends BaseEmptyIterator<K> {

    /**
     * Always throws as an empty iterator contains no value.
     */
    public V getValue() {
        // Throws on every call, because an empty iterator never has a current entry.
        throw new IllegalStateException("Iterator contains no elements");
    }

}
