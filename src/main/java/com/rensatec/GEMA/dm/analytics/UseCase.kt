package com.rensatec.GEMA.dm.analytics

/**
 * A single-action use case whose execute runs synchronously and returns T.
 */
interface UseCase<T> {
    fun execute(): T
}
