/*
 * Exposes the media-capture commands as a plugin with the id "MediaCapturePlugin". Each call to
 * createCommandFactory builds a factory with its own new recorder controller.
 */
package com.rensatec.plugin.media.capture

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.plugin.media.capture.media.MediaRecorderController

class MediaCapturePlugin : Plugin() {

    override fun getId(): String {
        return ID
    }

    override fun createCommandFactory(): CommandFactory {
        return MediaCaptureCommandFactory(MediaRecorderController())
    }

    companion object {
        private const val ID = "MediaCapturePlugin"
    }
}
