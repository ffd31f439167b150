package com.rensatec.component.ic.security.utils

import com.rensatec.component.ic.security.model.Response

/**
 * Handed to the listener when a response asks for additional security.
 */
class SecurityVerification(val response: Response)
