package com.rensatec.androidtoolkit.optional.function;

/**
 * A condition on one value.
 */
public interface Predicate<T> {

    boolean test(T t);
}
