package net.tsz.afinal.core;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for afinal's core.Arrays: asList as its caller uses it. */
public class Arrays {

    public static <T> List<T> asList(T... array) {
        return new ArrayList<T>(java.util.Arrays.asList(array));
    }
}
