package com.rensatec.component.ay.catalyst.data.response

/**
 * An error the analytics core answered.
 */
class CatalystCustomError(val errorCode: Int, val errorName: String?) : Throwable(errorName)
