/*
 * Maps the JSON names of OATH settings to this plugin's enum and to the engine's OATHParamEnum, in
 * both directions. Gson reads the constants by their SerializedName keys, deserialize does the
 * same lookup for a raw string, and getEnumValue and transform convert to and from the engine
 * type.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName
import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum

enum class TokenOATHParamValues(val value: String) {
    /**
     * Gson matches the JSON string "ocra_suite" to this constant instead of its Kotlin name.
     */
    @SerializedName(OCRA_SUITE_KEY)
    OCRA_SUITE("ocra_suite"){
        override fun getEnumValue(): OATHParamEnum {
            return OATHParamEnum.OCRA_SUITE
        }
    },
    @SerializedName(TOTP_LENGTH_KEY)
    TOTP_LENGTH("totp_length"){
        override fun getEnumValue(): OATHParamEnum{
            return OATHParamEnum.TOTP_LENGTH
        }
    },
    @SerializedName(TOTP_TIME_STEP_KEY)
    TOTP_TIME_STEP("totp_time_step"){
        override fun getEnumValue(): OATHParamEnum{
            return OATHParamEnum.TOTP_TIME_STEP
        }
    },
    @SerializedName(TOTP_INITIAL_TIME_KEY)
    TOTP_INITIAL_TIME("totp_initial_time"){
        override fun getEnumValue(): OATHParamEnum{
            return OATHParamEnum.TOTP_INITIAL_TIME
        }
    },
    @SerializedName(TOTP_ALGORITHM_KEY)
    TOTP_ALGORITHM("totp_algorithm"){
        override fun getEnumValue(): OATHParamEnum{
            return OATHParamEnum.TOTP_ALGORITHM
        }
    };

    /**
     * Each constant overrides this to return the engine constant with the same name.
     */
    abstract fun getEnumValue(): OATHParamEnum
    companion object {
        const val OCRA_SUITE_KEY = "ocra_suite"
        const val TOTP_LENGTH_KEY = "totp_length"
        const val TOTP_TIME_STEP_KEY = "totp_time_step"
        const val TOTP_INITIAL_TIME_KEY = "totp_initial_time"
        const val TOTP_ALGORITHM_KEY = "totp_algorithm"

        /**
         * Exact, case-sensitive match on the key strings: "totp_length" gives TOTP_LENGTH, while
         * "TOTP_LENGTH" or any unknown key gives null.
         */
        fun deserialize(value: String): TokenOATHParamValues? {
            return when (value) {
                OCRA_SUITE_KEY -> OCRA_SUITE
                TOTP_LENGTH_KEY -> TOTP_LENGTH
                TOTP_TIME_STEP_KEY -> TOTP_TIME_STEP
                TOTP_INITIAL_TIME_KEY -> TOTP_INITIAL_TIME
                TOTP_ALGORITHM_KEY -> TOTP_ALGORITHM
                else -> null
            }
        }

        /**
         * The when has no else branch, so a new OATHParamEnum entry stops this compiling until it
         * is mapped here.
         */
        fun transform(value: OATHParamEnum): TokenOATHParamValues {
            return when (value) {
                OATHParamEnum.OCRA_SUITE -> OCRA_SUITE
                OATHParamEnum.TOTP_LENGTH -> TOTP_LENGTH
                OATHParamEnum.TOTP_TIME_STEP -> TOTP_TIME_STEP
                OATHParamEnum.TOTP_INITIAL_TIME -> TOTP_INITIAL_TIME
                OATHParamEnum.TOTP_ALGORITHM -> TOTP_ALGORITHM
            }
        }
    }
}
