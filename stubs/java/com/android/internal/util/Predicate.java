package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate interface, which ACRA 4.9.2 uses and which the
 * Android 15 framework that Robolectric hosts no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
