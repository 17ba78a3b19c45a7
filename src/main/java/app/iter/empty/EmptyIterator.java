/*
 * Keeps one shared raw-typed sequence iterator and exposes the very same object again as a plain
 * Iterator.
 */
package app.iter.empty;

import java.util.Iterator;

import app.iter.SequenceIterator;

/**
 * An iterator that yields no elements.
 */
public class EmptyIterator<E> extends BaseEmptyIterator<E> implements SequenceIterator<E> {

    @SuppressWarnings("unchecked")
    public static final SequenceIterator INSTANCE = new EmptyIterator<>();

    /**
     * Same object as INSTANCE, only typed as java.util.Iterator.
     */
    @SuppressWarnings({"deprecation", "UnusedDeclaration"})
    public static final Iterator ITERATOR = EmptyIterator.INSTANCE;

}
