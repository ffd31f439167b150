/*
 * Measures the internal data partition and the app-specific external storage with StatFs, and
 * returns each figure as a Context-formatted size string. Null is returned when there is no
 * Context or no external files directory.
 */
package com.rensatec.ethermobilesdk.deviceinfo.commands

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter

import com.rensatec.ethermobilesdk.deviceinfo.DeviceInfoProvider
import com.rensatec.ethermobilesdk.deviceinfo.commands.response.StorageData

internal class GetStorageProvider : DeviceInfoProvider<Void, StorageData?> {
    override fun execute(
        context: Context?,
        params: Void?
    ): StorageData? {
            val internalStorageDirectory  = Environment.getDataDirectory()
            // The data directory is statted even when context is null; only the derived totals
            // wait for a context.
            val internalStat =  StatFs(internalStorageDirectory.path)
        var totalSpace : Long = 0
        var freeSpace : Long = 0

        context?.let {
            val blockSize : Long = internalStat.blockSizeLong
            // Sizes are block counts times block size in Long. For example, 1,000,000 blocks of
            // 4,096 bytes is 4,096,000,000 bytes, which is beyond Int range.
            totalSpace = internalStat.blockCountLong * blockSize
            freeSpace = internalStat.freeBlocksLong * blockSize
        }

        // With a null context or no external files directory there is no StorageData.
        val externalPath = context?.getExternalFilesDir(null)?.absolutePath ?: return null
        val externalStat = StatFs(externalPath)
        val externalBlockSize : Long = externalStat.blockSizeLong
        val externalTotalSpace = externalStat.blockCountLong * externalBlockSize
        val externalFreeSpace = externalStat.freeBlocksLong * externalBlockSize
        context?.let { context ->
            return StorageData(
                freeSpace = formatResultFileSizeToString(freeSpace,context),
                internalAvailable = formatResultFileSizeToString(internalStat.availableBlocksLong * internalStat.blockSizeLong, context),
                internalTotal = formatResultFileSizeToString(totalSpace, context),
                externalFreeSpace = formatResultFileSizeToString(externalFreeSpace,context),
                externalAvailable = formatResultFileSizeToString(externalStat.availableBlocksLong * externalBlockSize,context),
                externalTotal = formatResultFileSizeToString(externalTotalSpace,context)
            )
        }
        return null
    }

    /**
     * Formatter.formatFileSize produces a human-readable unit string localized for the context.
     */
    private fun formatResultFileSizeToString(size:Long, context: Context): String {
        return Formatter.formatFileSize(context, size)
    }
}
