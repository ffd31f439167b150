/*
 * Immutable wrapper in which a null value means empty; ofNullable shares the single EMPTY instance
 * for every null.
 */
package com.rensatec.androidtoolkit.optional;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> ofNullable(T value) {
        // The unchecked cast is sound because EMPTY holds no value of any type.
        return value == null ? (Optional<T>) EMPTY : new Optional<>(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    public T get() {
        if (mValue == null) {
            throw new java.util.NoSuchElementException("No value present");
        }
        return mValue;
    }
}
