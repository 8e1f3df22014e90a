/*
 * Creates empty ArrayLists whose element type is inferred from where the result is used.
 */
package com.rennotor.android.frameworks;

import java.util.ArrayList;

/**
 * Factory methods for lists.
 */
public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

}
