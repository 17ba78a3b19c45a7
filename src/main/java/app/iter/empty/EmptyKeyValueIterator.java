/*
 * Shares one raw-typed key/value iterator instance; calling getValue on it always throws
 * IllegalStateException from the abstract base.
 */
package app.iter.empty;

import app.iter.KeyValueIterator;
import app.iter.SequenceIterator;

public class EmptyKeyValueIterator<K, V> extends AbstractEmptyKeyValueIterator<K, V> implements KeyValueIterator<K, V>,
        SequenceIterator<K> {

    public static final KeyValueIterator INSTANCE = new EmptyKeyValueIterator<>();

}
