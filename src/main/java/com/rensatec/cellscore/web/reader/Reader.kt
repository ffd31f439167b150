package com.rensatec.cellscore.web.reader

import java.io.InputStream

/**
 * Opens a file by path.
 */
interface Reader {
    fun read(path: String): InputStream
}
