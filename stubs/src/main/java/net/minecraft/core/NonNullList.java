// Stand-in for the game's list that refuses nulls (no real game here).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    /** Host side: an empty growable list. */
    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>());
    }

    /** Host side: a list of size entries, each the given value. */
    public static <E> NonNullList<E> withSize(int size, E value) {
        // clear() empties this list, unlike the game's, which refills a withSize list with its
        // value.
        return new NonNullList<>(new ArrayList<>(java.util.Collections.nCopies(size, Objects.requireNonNull(value))));
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { list.add(i, Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
}
