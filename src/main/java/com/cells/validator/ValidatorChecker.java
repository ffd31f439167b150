package com.cells.validator;

/**
 * Checks the params of a command before it runs.
 */
public interface ValidatorChecker<T> {

    boolean isValid(T params);
}
