/*
 * Shares one raw-typed instance whose getValue, inherited from the abstract base, always throws
 * IllegalStateException.
 */
package app.iter.empty;

import app.iter.EntryIterator;
import app.iter.SequenceIterator;

public class EmptyEntryIterator<K, V> extends AbstractEmptyKeyValueIterator<K, V> implements EntryIterator<K, V>,
        SequenceIterator<K> {

    public static final EntryIterator INSTANCE = new EmptyEntryIterator<>();

}
