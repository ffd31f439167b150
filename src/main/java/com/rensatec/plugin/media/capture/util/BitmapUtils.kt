/*
 * Decodes images from gallery intents and content URIs into Bitmaps, and shrinks bitmaps either to
 * a target longest side or until their size in megabytes drops under a limit. Decoding reads
 * through the given context's ContentResolver. The scaling methods use only the bitmap passed in
 * and share no state, so they can be called in any order.
 */
package com.rensatec.plugin.media.capture.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import com.rensatec.androidtoolkit.utils.Tracer

object BitmapUtils {
    private val TAG: String = BitmapUtils::class.java.simpleName
    private const val MEGABYTE: Long = 1048576

    /**
     * Returns null for a null intent and for any failure, including a missing data Uri, since the
     * !! throws inside the try.
     */
    fun getImageDataFromGalleryIntent(intentNullable: Intent?, context: Context): Bitmap? {
        return intentNullable?.let { intent ->
            try {
                val galleryStream = context.contentResolver.openInputStream(
                    intent.data!!
                )
                galleryStream?.use { BitmapFactory.decodeStream(it) }
            } catch (exception: Throwable) {
                Tracer.e(TAG, exception, exception.message)
                null
            }
        }
    }

    fun getImageFromUri(context: Context, imageUri: Uri): Bitmap {
        // Decode errors from either branch are not caught and reach the caller.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Creates the contentSource
            val contentSource: ImageDecoder.Source =
                ImageDecoder.createSource(context.contentResolver, imageUri)
            // Loads the bitmap
            ImageDecoder.decodeBitmap(contentSource)
        } else {
            MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri)
        }
    }

    /**
     * Fits the longer side to maxSide and truncates the other side, so 4000x3000 with maxSide 1000
     * gives a ratio of 4 and a result of 1000x750.
     */
    fun scaleBitmapKnownSide(bitmap: Bitmap, maxSide: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaledWidth: Int
        val scaledHeight: Int
        if (width > height) {
            val ratio = width.toFloat() / maxSide
            scaledHeight = (height / ratio).toInt()
            scaledWidth = maxSide
        } else if (height > width) {
            val ratio = height.toFloat() / maxSide
            scaledWidth = (width / ratio).toInt()
            scaledHeight = maxSide
        } else {
            scaledHeight = maxSide
            scaledWidth = scaledHeight
        }
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
    }

    /**
     * maxWeight is in megabytes and is compared after integer division. Each pass cuts both sides
     * by another 10%, which leaves about 81% of the bytes. For example, 12 MB with a limit of 5
     * goes 9.7, 7.9, 6.4, 5.2, 4.2 and stops on the fifth pass, because 5.2 still counts as 5,
     * which meets >=.
     */
    fun scaleBitmapKnownMaxWeight(bitmap: Bitmap, maxWeight: Int): Bitmap {
        var newHeight = bitmap.height.toFloat()
        var newWidth = bitmap.width.toFloat()

        if (bitmap.allocationByteCount / MEGABYTE > maxWeight) {
            lateinit var newBitmap: Bitmap
            do {
                newWidth -= newWidth * 0.10f
                newHeight -= newHeight * 0.10f
                newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth.toInt(), newHeight.toInt(), true)
                Log.d(TAG, newBitmap.byteCount.toString())
            } while (newBitmap.byteCount / MEGABYTE >= maxWeight)
            return newBitmap
        }
        return bitmap
    }
}
