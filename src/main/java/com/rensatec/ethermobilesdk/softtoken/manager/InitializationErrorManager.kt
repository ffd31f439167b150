/*
 * Converts any exception raised during initialization into an SDK InitializationException that
 * carries a numeric code. handlerException sorts the input by type. SDK InitializationExceptions
 * are matched by text against MAC address, READ_PHONE_STATE or device UUID problems.
 * SecurityExceptions are checked for device-identifier access on Android Q, and anything else
 * becomes code 1001. Each recognised case also erases the local repository through
 * RepositoryManager. If erasing fails, localRepositoryDeleteException (3711) is returned in place
 * of the specific exception.
 */
package com.rensatec.ethermobilesdk.softtoken.manager

import android.content.Context
import com.rensatec.ethermobilesdk.softtoken.exception.MacAddressInitializationException
import com.rensatec.ethermobilesdk.softtoken.exception.ReadPhoneStateInitializationException
import com.rensatec.ethermobilesdk.softtoken.exception.UuidInitializationException
import com.rensatec.ethermobilesdk.softtoken.util.DeviceInfoUtil
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException

/**
 * The context is used only to build the default RepositoryManager. Both collaborators can be
 * replaced through the constructor.
 */
class InitializationErrorManager(
    context: Context,
    private var deviceInfoUtil: DeviceInfoUtil = DeviceInfoUtil(),
    private var repositoryManager: RepositoryManager = RepositoryManager(context)
) {

    companion object {
        /**
         * These texts are matched case-insensitively as substrings of exception.toString(), which
         * includes the class name as well as the message, so they must match what the thrown
         * exceptions actually contain.
         */
        const val DEVICE_UUID_MESSAGE_ERROR = "Error getting deviceUUID"
        const val MAC_ADDRESS_MESSAGE_ERROR = "Cannot retrieve macAddress"
        const val READ_PHONE_STATE_MESSAGE_ERROR = "READ_PHONE_STATE"
        const val READ_PHONE_STATE_PERMISSION_ERROR = "does not meet the requirements to access device identifiers"
        const val DEVICE_UUID_REPOSITORY_ERROR = "Could not get the device uuid type from repository"
        const val CANNOT_DELETE_LOCAL_REPOSITORY_IN_USE_ERROR_MESSAGE =
            "Can not delete local repository because is being used"

        /**
         * 105x codes mark the specific initialization failures, 1001 is the fallback for
         * unrecognised exceptions, and 3711 replaces any specific code when the repository cannot
         * be erased.
         */
        internal const val GENERAL_INITIALIZATION_ERROR_CODE = 1001
        internal const val MAC_ADDRESS_INITIALIZATION_ERROR_CODE = 1051
        internal const val READ_PHONE_STATE_INITIALIZATION_ERROR_CODE = 1052
        internal const val UUID_INITIALIZATION_ERROR_CODE = 1053
        internal const val CANNOT_DELETE_LOCAL_REPOSITORY_IN_USE_ERROR_CODE = 3711

        /**
         * Codes used only for SecurityException input: 1061 is the general case and 1062 is
         * device-identifier access on Android Q.
         */
        internal const val GENERAL_SECURITY_INITIALIZATION_ERROR_CODE = 1061
        internal const val READ_PHONE_STATE_SECURITY_INITIALIZATION_ERROR_CODE = 1062
    }

    /**
     * This object is built once per manager, so every failed erase returns the same exception
     * instance.
     */
    internal val localRepositoryDeleteException = InitializationException(
        CANNOT_DELETE_LOCAL_REPOSITORY_IN_USE_ERROR_CODE,
        CANNOT_DELETE_LOCAL_REPOSITORY_IN_USE_ERROR_MESSAGE
    )

    /**
     * For example, IllegalStateException("x") becomes code 1001 with message "x" and the original
     * exception as its cause.
     */
    fun handlerException(exception: Exception): InitializationException {
        return if (exception is InitializationException) {
            handlerInitializationException(exception)
        } else if (exception is SecurityException) {
            handlerSecurityException(exception)
        } else {
            InitializationException(
                GENERAL_INITIALIZATION_ERROR_CODE,
                exception.message,
                exception
            )
        }
    }

    /**
     * The checks run in order and the first match wins: a text containing both the MAC address and
     * READ_PHONE_STATE markers maps to 1051. If nothing matches, the input is returned unchanged
     * and the repository is left alone.
     */
    private fun handlerInitializationException(exception: InitializationException): InitializationException {
        var initializationException = exception

        if (exception.toString().contains(MAC_ADDRESS_MESSAGE_ERROR, true)) {
            initializationException = MacAddressInitializationException(
                MAC_ADDRESS_INITIALIZATION_ERROR_CODE,
                exception.message,
                exception
            )
            // The erase runs only after the specific exception is built. When clearAll fails, that
            // exception is discarded without being chained.
            if (!repositoryManager.eraseRepository()) initializationException = localRepositoryDeleteException

        } else if (exception.toString().contains(READ_PHONE_STATE_MESSAGE_ERROR, true)) {
            initializationException = ReadPhoneStateInitializationException(
                READ_PHONE_STATE_INITIALIZATION_ERROR_CODE,
                exception.message,
                exception
            )
            if (!repositoryManager.eraseRepository()) initializationException = localRepositoryDeleteException

        } else if ((exception.rc == 3022) ||
            exception.toString().contains(DEVICE_UUID_REPOSITORY_ERROR, true) ||
            exception.toString().contains(DEVICE_UUID_MESSAGE_ERROR, true)
        ) {
            // This branch is reached either by rc 3022 alone or by either UUID text, and it maps
            // to 1053.
            initializationException = UuidInitializationException(
                UUID_INITIALIZATION_ERROR_CODE,
                exception.message,
                exception
            )
            if (!repositoryManager.eraseRepository()) initializationException = localRepositoryDeleteException
        }
        return initializationException
    }

    /**
     * Maps a SecurityException to a ReadPhoneStateInitializationException when, on Android Q,
     * it is caused by access to device identifiers; otherwise to a general InitializationException.
     * In the first case the local repository is erased, and if that fails
     * localRepositoryDeleteException is returned instead.
     */
    private fun handlerSecurityException(exception: SecurityException): InitializationException {
        // This general result is kept unless both the Android Q check and one of the text checks
        // below pass.
        var initializationException = InitializationException(
            GENERAL_SECURITY_INITIALIZATION_ERROR_CODE,
            exception.message,
            exception
        )

        // When isAndroidQ() is false, every SecurityException stays at code 1061 and no erase is
        // attempted.
        if (deviceInfoUtil.isAndroidQ() && (exception.toString().contains(READ_PHONE_STATE_MESSAGE_ERROR, true) ||
                    exception.toString().contains(READ_PHONE_STATE_PERMISSION_ERROR, true))
        ) {
            initializationException = ReadPhoneStateInitializationException(
                READ_PHONE_STATE_SECURITY_INITIALIZATION_ERROR_CODE,
                exception.message,
                exception
            )
            if (!repositoryManager.eraseRepository()) initializationException = localRepositoryDeleteException
        }

        return initializationException
    }
}
