/*
 * Shares one raw-typed instance usable wherever an ElementIterator or SequenceIterator is
 * expected.
 */
package app.iter.empty;

import app.iter.ElementIterator;
import app.iter.SequenceIterator;

public class EmptyElementIterator<E> extends BaseEmptyIterator<E> implements ElementIterator<E>, SequenceIterator<E> {

    public static final ElementIterator INSTANCE = new EmptyElementIterator<>();

}
