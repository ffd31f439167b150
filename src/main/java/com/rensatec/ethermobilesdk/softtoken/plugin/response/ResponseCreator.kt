/*
 * Turns SDK return-code objects into JSON strings. The public toJSON picks a private mapper by the
 * object's runtime type. Each mapper builds a flat map of mostly string fields, and Gson then
 * writes that map as JSON. Array results nest a list of per-token maps built by
 * createVTTokenArray.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.response

import com.rensatec.ethermobilesdk.softtoken.plugin.params.TokenOATHParamValues
import com.rensatec.ethermobilesdk.softtoken.result.VTRemainingTime
import com.google.gson.GsonBuilder
import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp
import com.zenbetra.vinaccess.vintoken.sdk.result.VTParam
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReport
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReturnCode
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub

/**
 * The branches are checked in order, so an object that matches several types uses the first match.
 * serializeNulls writes null map values as JSON null instead of dropping them, which keeps the
 * keys for VTRemainingTime's description and VTParam's paramValue. Any other VTReturnCode gets
 * only code and description.
 */
fun VTReturnCode.toJSON(): String {
    val gson = GsonBuilder()
        .serializeNulls()
        .create()

    return gson.toJson(
        when (this) {
            is VTToken -> this.toJSON()
            is VTOtp -> this.toJSON()
            is VTReport -> this.toJSON()
            is VTArray -> this.toJSON()
            is VTRemainingTime -> this.toJSON()
            is VTParam -> this.toJSON()
            else -> mapOf(
                Pair("code", getString(this.rc)),
                Pair("description", this.rcDesc ?: "")
            )
        }
    )
}

/**
 * A missing text field becomes an empty string. Through getString, a missing flag becomes "false"
 * and a missing increment becomes "".
 */
private fun VTToken.toJSON(): Map<String, String> =
    mapOf(
        Pair("code", getString(this.rc)),
        Pair("description", this.rcDesc ?: ""),
        Pair("type", this.type?.toString() ?: ""),
        Pair("serial", this.serial ?: ""),
        Pair("desc", this.description ?: ""),
        Pair("needsPin", getString(this.needsPin)),
        Pair("useQRCode", getString(this.useQRCode)),
        Pair("totpTimeIncrement", getString(this.totpTimeIncrement)),
        Pair("chrotpTimeIncrement", getString(this.chrotpTimeIncrement))
    )

/**
 * Builds the VTToken fields without code and description, and is used for each entry of an array
 * result.
 */
private fun TokenPub.toJSON(): Map<String, String> {
    return mapOf(
        Pair("type", this.type?.toString() ?: ""),
        Pair("serial", this.serial ?: ""),
        Pair("desc", this.description ?: ""),
        Pair("needsPin", getString(this.needsPin)),
        Pair("useQRCode", getString(this.useQRCode)),
        Pair("totpTimeIncrement", getString(this.totpTimeIncrement)),
        Pair("chrotpTimeIncrement", getString(this.chrotpTimeIncrement))
    )
}

private fun VTOtp.toJSON(): Map<String, String> =
    mapOf(
        Pair("code", getString(this.rc)),
        Pair("description", this.rcDesc ?: ""),
        Pair("otp", this.otp ?: "")
    )

/**
 * Unlike the other mappers, this one leaves a null rcDesc as null, so it is written as JSON null.
 */
private fun VTRemainingTime.toJSON(): Map<String, String?> =
    mapOf(
        Pair("code", getString(this.rc)),
        Pair("description", this.rcDesc),
        Pair("remainingTime", getString(this.remainingTime))
    )

/**
 * Reports have no description key.
 */
private fun VTReport.toJSON(): Map<String, String> =
    mapOf(
        Pair("code", getString(this.rc)),
        Pair("report", this.report ?: "")
    )

private fun VTArray.toJSON(): Map<String, Any> =
    mapOf(
        Pair("code", getString(this.rc)),
        Pair("description", this.rcDesc ?: ""),
        Pair("array", createVTTokenArray(this))
    )

/**
 * paramValue passes through untyped, so Gson writes whatever value it holds, including null.
 */
private fun VTParam.toJSON(): Map<String, Any?> =
    mapOf(
        Pair("code", getString(this.rc)),
        Pair("description", this.rcDesc ?: ""),
        Pair("paramValue", this.paramValue),
        Pair("paramName", TokenOATHParamValues.transform(this.paramName))
    )

/**
 * Drops any element that is not a TokenPub, and a null array yields an empty list. For example,
 * [TokenPub, other, TokenPub] gives two maps.
 */
fun createVTTokenArray(array: VTArray?): List<Map<String, Any>> {
   return array?.mapNotNull { if (it is TokenPub) it.toJSON() else null } ?: emptyList()
}

/**
 * A null gives "", and 30 gives "30".
 */
private fun getString(value: Number?): String = value?.toString() ?: ""

/**
 * Both null and false give "false", so a missing flag reads as false.
 */
private fun getString(value: Boolean?): String = if (value == true) "true" else "false"
