package com.rensatec.cellscore.web.reader

import android.content.Context
import java.io.InputStream

/**
 * Assets reader, read the assets elements.
 *
 * @property context The current context.
 */
open class AssetsReader constructor(
    val context: Context
) : Reader {
    /**
     * Path is relative to the app assets folder; a missing file throws an IOException.
     */
    override fun read(path: String): InputStream {
        return context.assets.open(path)
    }
}
