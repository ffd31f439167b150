/*
 * Wraps DigipassSDK calls that activate a device and produce one-time codes and signatures. The
 * SDK's static and dynamic vectors are kept as Base64 text in the preferences handled by Utils.
 * performMultiDeviceActivationLicense has to run first, since it stores the static vector and the
 * first dynamic vector that every other method decodes and hands back to the SDK. After license
 * activation, instance activation, OTP generation and a QR signature, the returned dynamic vector
 * is stored again, so the next call starts from it. Failures and exceptions become an empty
 * string, or an empty JSON object in the QR path.
 */
package com.rensatec.GEMA.bbvacrontosdk.controller

import android.content.Context
import android.text.TextUtils
import android.util.Base64

import com.rensatec.GEMA.bbvacrontosdk.Params.ResponseLector
import com.google.gson.Gson
import com.cyvevex.digipass.sdk.DigipassSDK
import com.cyvevex.digipass.sdk.models.SecureChannelMessage
import com.cyvevex.message.client.SecureMessagingSDKClient
import com.cyvevex.message.model.FormattedText

class Digipass(private val context: Context) {

    /**
     * Fixed value passed as the vector argument of multiDeviceActivateLicense; unlike the stored
     * vectors it is never read back from storage.
     */
    val STATIC_VECTOR : String = "STATIC_VECTOR_PLACEHOLDER"
    /**
     * These fields hold the last vectors written by this instance as Base64 text, but the other
     * methods read the stored copies through utils, not these fields.
     */
    var staticVector : String  = ""
    var dynamicVector : String = ""
    var utils = Utils(context)

    fun performMultiDeviceActivationLicense(deviceID: String?, tokenAuthCode :String?):String{
        try {
            var dspmessage: SecureChannelMessage
            var dspID: String

            // The auth code must parse as a secure channel message; a nonzero return code ends
            // with an empty string before activation is tried.
            var rspParser = DigipassSDK.parseSecureChannelMessage(tokenAuthCode)
            if (rspParser.returnCode != 0) {
                return ""
            } else {
                dspmessage = rspParser.message
            }

            // On success the result carries both vectors and the device code; the vectors are
            // encoded with default Base64 flags, the same flags the other methods use to decode
            // them.
            var dsp = DigipassSDK.multiDeviceActivateLicense(dspmessage, STATIC_VECTOR, deviceID, 0, 0) //INIT
            if (dsp.returnCode != 0) {
                return ""
            } else {
                staticVector = Base64.encodeToString(dsp.staticVector, 0)
                dynamicVector =  Base64.encodeToString(dsp.dynamicVector, 0)
                utils.addVector(utils.STATIC_VECTOR, staticVector)
                utils.addVector(utils.DYNAMIC_VECTOR, dynamicVector)
                // Only the device code goes back to the caller; the vectors reach later calls only
                // through storage.
                dspID = dsp.deviceCode
                return dspID
            }
        }catch (e:Exception){
            return ""
        }
    }

    fun performMultiDeviceActivateInstance(instanceActivationMessage :String?, deviceID :String?):String {
        try {
            var dspmessage: SecureChannelMessage

            var rspParser = DigipassSDK.parseSecureChannelMessage(instanceActivationMessage)
            if (rspParser.returnCode != 0) {
                return ""
            } else {
                dspmessage = rspParser.message
            }

            // Instance activation rewrites only the dynamic vector; the static vector stored by
            // license activation is read but not replaced.
            var dsp = DigipassSDK.multiDeviceActivateInstance(
                Base64.decode(utils.getVector(utils.STATIC_VECTOR), 0),
                Base64.decode(utils.getVector(utils.DYNAMIC_VECTOR), 0),
                dspmessage, "", deviceID
            )

            if (dsp.returnCode != 0) {
                return ""
            }else{
                dynamicVector =  Base64.encodeToString(dsp.dynamicVector, 0)
                utils.addVector(utils.DYNAMIC_VECTOR, dynamicVector)
            }

            // The message is parsed again and signed with the dynamic vector just stored, so this
            // step relies on the write above having happened first.
            var rspParser2 = DigipassSDK.parseSecureChannelMessage(instanceActivationMessage)

            var dsp2 = DigipassSDK.generateSignatureFromSecureChannelMessage(
                Base64.decode(utils.getVector(utils.STATIC_VECTOR), 0),
                Base64.decode(utils.getVector(utils.DYNAMIC_VECTOR), 0),
                rspParser2.message,
                "",
                0,
                4,
                deviceID)

            // This new dynamic vector is stored before the return code is checked.
            dynamicVector =  Base64.encodeToString(dsp2.dynamicVector, 0)
            utils.addVector(utils.DYNAMIC_VECTOR, dynamicVector)

            // Codes -4030 and -4029 leave the when without returning, so the method ends in the
            // empty string at the bottom; any other nonzero code returns it directly.
            when (dsp2.returnCode) {
                -4030, -4029 -> {

                }
                0 -> {
                    val sb = StringBuffer("Signature: ").append(dsp2.response)
                    val hostCode = dsp2.hostCode
                    if (!TextUtils.isEmpty(hostCode)) {
                        sb.append("\nHost code: ").append(hostCode)
                    }
                    return dsp2.response
                }
                else -> return ""
            }
        }catch (e:Exception){
            return ""
        }
        return ""
    }

    fun generateOTP(serial: String): String{
        try {
            // Needs both stored vectors; if license activation has not run, decoding a missing
            // value throws and the catch returns an empty string.
            var dsp = DigipassSDK.generateResponseOnly(
                Base64.decode(utils.getVector(utils.STATIC_VECTOR), 0),
                Base64.decode(utils.getVector(utils.DYNAMIC_VECTOR), 0),
                "", 0, 1, serial)
            if (dsp.returnCode != 0) {
                return ""
            } else {
                // The dynamic vector is saved only on success, so a failed call leaves the stored
                // one as it was.
                dynamicVector =  Base64.encodeToString(dsp.dynamicVector, 0)
                utils.addVector(utils.DYNAMIC_VECTOR, dynamicVector)

                val sb = StringBuffer("Response: ").append(dsp.response)
                val hostCode = dsp.hostCode
                if (!TextUtils.isEmpty(hostCode)) {
                    sb.append("\nHost code: ").append(hostCode)
                }
                return  dsp.response
            }
        }catch (e:Exception){
            return ""
        }
    }

    fun generateotplctorqr(lectorqr: String?, serial: String?):String{
        // Default result with four empty strings, serialized by Gson on every failure path,
        // exceptions included.
        val responselector : ResponseLector = ResponseLector("", "", "", "")
        try {
        var rspParser = DigipassSDK.parseSecureChannelMessage(lectorqr)
        if (rspParser.returnCode != 0) {
            return Gson().toJson(responselector)
        } else {
            // Decrypts the scanned message body with the stored vectors and the serial, to read
            // the title and key/value pairs that go into the result.
            val dspResp = DigipassSDK.decryptSecureChannelMessageBody(
                Base64.decode(utils.getVector(utils.STATIC_VECTOR), 0),
                Base64.decode(utils.getVector(utils.DYNAMIC_VECTOR), 0),
                rspParser.message, serial)
	        if (dspResp.returnCode != 0) {
               return Gson().toJson(responselector)
	        }else {
		        val data = SecureMessagingSDKClient.parseBodyTransactionRequest(dspResp.messageBody)
		        val title = data.title.clearText
		        // Assumes the first key/value pair holds the amount as key and the currency as
		        // value; an empty array or another text type throws, and gives the empty object.
		        val amount = (data.keyValueArray[0].key as FormattedText).clearText
		        val currency = (data.keyValueArray[0].value as FormattedText).clearText

		        // The same parsed message is then signed; decryption stores no dynamic vector,
		        // only a successful signature does.
		        val dsp2 = DigipassSDK.generateSignatureFromSecureChannelMessage(
			        Base64.decode(utils.getVector(utils.STATIC_VECTOR), 0),
			        Base64.decode(utils.getVector(utils.DYNAMIC_VECTOR), 0),
			        rspParser.message,
			        "",
			        0,
			        4,
			        serial)

                // Codes -4030, -4029 and any other nonzero code all give the empty object, and the
                // stored dynamic vector is left unchanged.
                when (dsp2.returnCode) {
                    -4030, -4029 -> {
                        return Gson().toJson(responselector)
                    }
                    0 -> {
                        utils.addVector(utils.DYNAMIC_VECTOR, Base64.encodeToString(dsp2.dynamicVector, 0))
                        val otp = dsp2.response
                        // Example: a signature 123456 with the title, amount and currency read
                        // above becomes one JSON object holding those four strings.
                        val responselector : ResponseLector = ResponseLector(otp, title, amount, currency)
                        return Gson().toJson(responselector)
                    }
			     else -> {
                     return Gson().toJson(responselector)
                    }
		        }
	        }
       	}
        } catch (e: Exception) {
            return Gson().toJson(responselector)
        }
    }


}
