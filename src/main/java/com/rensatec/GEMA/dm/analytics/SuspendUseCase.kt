package com.rensatec.GEMA.dm.analytics

/**
 * A single-action use case whose execute suspends and returns T.
 */
interface SuspendUseCase<T> {
    suspend fun execute(): T
}
