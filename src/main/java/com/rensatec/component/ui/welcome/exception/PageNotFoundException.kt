package com.rensatec.component.ui.welcome.exception

/** A mode lists a page id no page of the JSON has. */
class PageNotFoundException(message: String) : RuntimeException(message)
