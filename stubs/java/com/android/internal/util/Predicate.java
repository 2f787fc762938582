// Stand-in for the hidden framework interface com.android.internal.util.Predicate, removed in API 28:
// Fresco 1.3.0 refers to it, so without it Fresco.initialize fails on SDK 35.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
