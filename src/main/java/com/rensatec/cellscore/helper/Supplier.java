/*
 * Supplies a value of type T on demand; get takes no arguments and declares no checked exception.
 */
package com.rensatec.cellscore.helper;

public interface Supplier<T> {

    T get();
}
