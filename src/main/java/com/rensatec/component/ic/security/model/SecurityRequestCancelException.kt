package com.rensatec.component.ic.security.model

import java.io.IOException

class SecurityRequestCancelException : IOException("Security request cancelled")
