package com.dravaren.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Iteration helper for the dispatcher's reverse loops.
 */
public final class Reversed
{
    private Reversed() {}

    /**
     * The array's elements last to first; the array itself is left as it is.
     */
    public static <T> List<T> reversed(T[] array)
    {
        List<T> list = new ArrayList<>(array.length);
        Collections.addAll(list, array);
        Collections.reverse(list);
        return list;
    }
}
