package com.rensatec.component.ui.welcome.exception

/** Two or more pages of the JSON share an id a mode lists. */
class DuplicatedPageIdException(message: String) : RuntimeException(message)
