/*
 * Connection error raised when a security request is cancelled, always with the same message.
 */
package com.rensatec.component.ic.security.model

import com.rensatec.network.exceptions.ConnectionException

class SecurityRequestCancelException : ConnectionException("Security request cancelled")
