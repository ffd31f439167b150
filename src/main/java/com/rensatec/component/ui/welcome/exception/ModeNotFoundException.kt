package com.rensatec.component.ui.welcome.exception

/** The selected mode is not in the JSON. */
class ModeNotFoundException(message: String) : RuntimeException(message)
