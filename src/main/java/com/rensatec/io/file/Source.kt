package com.rensatec.io.file

import android.util.Base64
import java.io.File

/** Content that can be written to a file. */
sealed class Source {
    data class Base64Source(val base64: String) : Source()
}

/** Writes [source] into [file], replacing what it held. */
fun write(file: File, source: Source) {
    when (source) {
        is Source.Base64Source -> file.writeBytes(Base64.decode(source.base64, Base64.DEFAULT))
    }
}
