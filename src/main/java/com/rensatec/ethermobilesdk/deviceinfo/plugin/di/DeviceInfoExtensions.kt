/*
 * Lets any AbstractCommand fetch a dependency by type from DeviceInfoInjector.
 */
package com.rensatec.ethermobilesdk.deviceinfo.plugin.di

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand

inline fun <reified T : Any> AbstractCommand<*>.inject(): T = DeviceInfoInjector.get()
