package app.iter;

/**
 * A {@link KeyValueIterator} that is also an {@link ElementIterator} over its keys.
 */
public interface EntryIterator<K, V> extends KeyValueIterator<K, V>, ElementIterator<K> {

}
