/*
 * Adapts a VTRC into a VTReturnCode by passing the four return-code accessors through to it. It
 * adds a remaining-time value, which ResponseCreator writes as remainingTime.
 */
package com.rensatec.ethermobilesdk.softtoken.result

import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReturnCode

class VTRemainingTime(val vtrc: VTRC, val remainingTime: Int): VTReturnCode {
    override fun getRc(): Int = vtrc.rc
    override fun getRcDesc(): String? = vtrc.rcDesc
    override fun getExtRc(): Int = vtrc.extRc
    override fun isOk(): Boolean = vtrc.isOk
}
