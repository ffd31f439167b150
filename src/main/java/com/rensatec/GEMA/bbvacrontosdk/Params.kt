package com.rensatec.GEMA.bbvacrontosdk

/**
 * Values handed back to the page; serialized with Gson, so the property names are the JSON keys.
 */
class Params {

    /** Result of signing a scanned transaction: the signature and the transaction it was made for. */
    data class ResponseLector(val otp: String, val title: String, val amount: String, val currency: String)
}
