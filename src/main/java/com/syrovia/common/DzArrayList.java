/*
 * ArrayList that can be resized in place. setSize pads with null elements or removes from the end,
 * and removeRange is widened to public.
 */
package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;

public class DzArrayList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public DzArrayList(int capacity) {
        super(capacity);
    }

    public DzArrayList() {
        super();
    }

    public DzArrayList(Collection<? extends E> c) {
        super(c);
    }

    /**
     * Example: with size 3, setSize(5) appends two nulls, setSize(1) removes indices 1 and 2, and
     * a size of zero or less clears the list.
     */
    public void setSize(int siz) {
        int nows = size();
        if (siz <= 0) {
            clear();
        } else if (siz > nows) {
            for (; nows < siz; ++nows) {
                add(null);
            }
        } else if (siz < nows) {
            removeRange(siz, nows);
        }
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }
}
