/*
 * Fetches an SDK report from the client, passing longLines converted to Int, and returns the
 * VTReport in the response data.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.GetAppReportParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReport

/**
 * Código comando para obtener un reporte del SDK
 */
internal class GetAppReportCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<GetAppReportParams, VTReport>(GetAppReportParams::class.java, client) {

    companion object {
        const val ID = "getappreport"
    }

    override fun internalExecute(params: GetAppReportParams): VTReport {
        // longLines must be set before toInt() is applied. A null value or null response data
        // throws NullPointerException.
        return client!!.getAppReport( params.longLines!!.toInt() ).data!!
    }
}
