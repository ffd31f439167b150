package com.rensatec.cellscore.web.deserializer

import com.rensatec.cellscore.web.mapper.Mapper
import com.google.gson.Gson
import java.io.InputStream
import java.io.InputStreamReader

abstract class Deserializer<M, D>(
    val gson: Gson = Gson(),
    val mapper: Mapper<M, D>
) {
    /**
     * Parses the JSON stream as [T] and maps it to the data type.
     */
    inline fun <reified T : M> deserialize(stream: InputStream): D {
        // Gson fills missing fields with null, bypassing Kotlin defaults, so the mapper must
        // accept nullable fields.
        val data: T = gson.fromJson(InputStreamReader(stream), T::class.java)
        // A JSON literal null makes Gson return null, which the mapper turns into empty values.
        return mapper.modelToData(data)
    }
}
