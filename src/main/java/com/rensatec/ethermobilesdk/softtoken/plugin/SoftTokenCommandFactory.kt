/*
 * Registers thirteen command providers under lowercase string keys. Each provider builds its
 * command around the same SoftTokenApiClient given to the factory, which may be null. The commands
 * themselves therefore receive a possibly null client and must cope with it. Registration happens
 * entirely in init, so the full key set exists as soon as the factory is constructed.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider
import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.command.ChangePasswordCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.DeleteCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.DeleteTokensCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.GenerateNextOTPCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.GenerateOTPCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.GetAppReportCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.GetCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.GetListCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.GetRemainingTimeCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.GetTokenOATHCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.RegisterCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.SetDescriptionCommand
import com.rensatec.ethermobilesdk.softtoken.plugin.command.SetTokenOATHCommand

/**
 * The client is held by this factory and captured by every provider object below, so all commands
 * share one client reference.
 */
class SoftTokenCommandFactory(private val client: SoftTokenApiClient?) : CommandFactory() {
    init {
        // Each create() call constructs a new command instance and does not reuse earlier ones.
        addCommandProvider("delete", object : CommandProvider {
            override fun create() = DeleteCommand(client)
        })

        addCommandProvider("deletetokens", object : CommandProvider {
            override fun create() = DeleteTokensCommand(client)
        })

        // "gennextotp" and "genotp" are separate keys that map to GenerateNextOTPCommand and
        // GenerateOTPCommand respectively.
        addCommandProvider("gennextotp", object : CommandProvider {
            override fun create() = GenerateNextOTPCommand(client)
        })

        addCommandProvider("genotp", object : CommandProvider {
            override fun create() = GenerateOTPCommand(client)
        })

        addCommandProvider("getappreport", object : CommandProvider {
            override fun create() = GetAppReportCommand(client)
        })

        // "get" and "getlist" are distinct keys for GetCommand and GetListCommand.
        addCommandProvider("get", object : CommandProvider {
            override fun create() = GetCommand(client)
        })

        addCommandProvider("getlist", object : CommandProvider {
            override fun create() = GetListCommand(client)
        })

        addCommandProvider("getremainingtime", object : CommandProvider {
            override fun create() = GetRemainingTimeCommand(client)
        })

        // This key differs from the class name: "registertoken" creates RegisterCommand.
        addCommandProvider("registertoken", object : CommandProvider {
            override fun create() = RegisterCommand(client)
        })

        addCommandProvider("setdescription", object : CommandProvider {
            override fun create() = SetDescriptionCommand(client)
        })

        addCommandProvider("changepassword", object : CommandProvider {
            override fun create() = ChangePasswordCommand(client)
        })

        // The OATH keys end in "param" even though the class names do not, so callers must use the
        // key strings exactly as registered here.
        addCommandProvider("gettokenoathparam", object : CommandProvider {
            override fun create() = GetTokenOATHCommand(client)
        })

        addCommandProvider("settokenoathparam", object : CommandProvider {
            override fun create() = SetTokenOATHCommand(client)
        })
    }
}
