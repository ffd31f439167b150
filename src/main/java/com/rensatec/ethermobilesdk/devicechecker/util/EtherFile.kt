package com.rensatec.ethermobilesdk.devicechecker.util

import java.io.File

/**
 * A file probed by the checkers (exists, canRead).
 */
class EtherFile(path: String) : File(path)
