/*
 * Maps each media-capture action name to a provider that builds a new command whenever that action
 * is requested. The two audio-recording commands share the one MediaRecorderController given to
 * the constructor, so a stop command acts on the same controller a start command used. The video,
 * picture and audio capture commands take no shared state.
 */
package com.rensatec.plugin.media.capture

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider
import com.rensatec.plugin.media.capture.command.impl.GetAudioCommand
import com.rensatec.plugin.media.capture.command.impl.GetPictureCommand
import com.rensatec.plugin.media.capture.command.impl.GetVideoCommand
import com.rensatec.plugin.media.capture.command.impl.StartRecordingAudioCommand
import com.rensatec.plugin.media.capture.command.impl.StopRecordingAudioCommand
import com.rensatec.plugin.media.capture.media.MediaRecorderController

class MediaCaptureCommandFactory @JvmOverloads internal constructor(controller: MediaRecorderController = MediaRecorderController()) : CommandFactory() {

    init {

        addCommandProvider(ACTION_GETVIDEO, CommandProvider { GetVideoCommand() })

        addCommandProvider(ACTION_GETPICTURE, CommandProvider { GetPictureCommand() })

        addCommandProvider(ACTION_GETAUDIO, CommandProvider { GetAudioCommand() })

        addCommandProvider(ACTION_STARTRECORDINGAUDIO, CommandProvider { StartRecordingAudioCommand(controller) })

        addCommandProvider(ACTION_STOPRECORDINGAUDIO, CommandProvider { StopRecordingAudioCommand(controller) })
    }

    /**
     * Action names registered above, which callers use to request commands.
     */
    companion object {
        const val ACTION_GETVIDEO = "getvideo"
        const val ACTION_GETPICTURE = "getpicture"
        const val ACTION_GETAUDIO = "getaudio"
        const val ACTION_STARTRECORDINGAUDIO = "startrecordingaudio"
        const val ACTION_STOPRECORDINGAUDIO = "stoprecordingaudio"
    }
}
