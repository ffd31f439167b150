/*
 * Gets a picture from the camera or the gallery and returns it to the callback as a Base64-encoded
 * JPEG string. execute stores the params and callback, then starts a camera or gallery activity
 * request with this object as listener, and the result comes back through onSuccess or onCancel.
 * For the camera, a content URI from PhotoController is kept in currentPhotoUri so the image can
 * be read back and the cached file deleted afterwards. handleBitmap launches in mainScope,
 * compressImage switches to the IO dispatcher for scaling, compression and encoding, and the event
 * is then sent back on Main.
 */
package com.rensatec.plugin.media.capture.command.impl

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.core.os.bundleOf
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultListener
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultRequest
import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.androidtoolkit.utils.StringUtils
import com.rensatec.plugin.media.capture.command.param.GetPictureParams
import com.rensatec.plugin.media.capture.command.param.GetPictureParamsValidator
import com.rensatec.plugin.media.capture.command.response.ErrorsMediaCapture
import com.rensatec.plugin.media.capture.media.PhotoController
import com.rensatec.plugin.media.capture.util.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/**
 * GetPictureCommand displays the possibility to get a picture from gallery or camera.
 */
internal class GetPictureCommand
    : AbstractCommand<GetPictureParams>(GetPictureParams::class.java, GetPictureParamsValidator()), ActivityResultListener {

    private val photoController: PhotoController by lazy { PhotoController(mApplication) }
    private var mParams: GetPictureParams? = null
    private var mCallback: CommandCallback? = null
    // Uri.EMPTY means no camera file is pending, and each cleanup path checks this before
    // deleting.
    private var currentPhotoUri: Uri = Uri.EMPTY
    // SupervisorJob keeps one failed launch from cancelling the scope, and Main makes sendEvent
    // run on the main thread.
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun getPictureUsingCamera() {
        dispatchTakePictureIntent()
    }

    // ACTION_GET_CONTENT limited to image MIME types, and mCallback is handed to
    // requestActivityResult with the request.
    private fun getPictureUsingGallery() {
        requestActivityResult(ActivityResultRequest.create()
                .type("image/*")
                .action(Intent.ACTION_GET_CONTENT)
                .listener(this), mCallback)
    }

    @Suppress("DEPRECATION")
    private fun dispatchTakePictureIntent() {
        // Without an activity the error is sent before any URI is created, so there is no cached
        // file to clean up.
        val optionalActivity = mActivityContainer.get()
        if (!optionalActivity.isPresent) {
            mCallback?.sendError(Errors.ErrorNotAvailable)
            return
        }

        val activity = optionalActivity.get()

        // The URI is stored before launching because onSuccess reads it and onCancel and
        // handleBitmap delete it.
        val photoFileUri = photoController.createImageUri().also {
            currentPhotoUri = it
        }

        // EXTRA_OUTPUT makes the camera app write the full image to this URI instead of returning
        // it in the result intent.
        val bundle = bundleOf(MediaStore.EXTRA_OUTPUT to photoFileUri)

        ActivityResultRequest.create()
            .action(MediaStore.ACTION_IMAGE_CAPTURE)
            .extras(bundle)
            .listener(this).start(activity)
    }

    // Params and callback go into fields because the result arrives later through the listener
    // methods.
    override fun execute(params: GetPictureParams, callback: CommandCallback) {
        mParams = params
        mCallback = callback

        // Sources match case-insensitively, so "Camera" picks the camera; null or any other value
        // starts no request.
        when (params.source?.lowercase()) {
            "camera" -> getPictureUsingCamera()
            "gallery" -> getPictureUsingGallery()
        }
    }
    
    override fun onSuccess(data: Intent?) {
        // The camera case reads the stored URI and ignores data, and only the gallery case decodes
        // the result intent.
        val bitmap = if ("camera".equals(mParams?.source, true)) {
            BitmapUtils.getImageFromUri(mApplication.applicationContext, currentPhotoUri)
        } else {
            BitmapUtils.getImageDataFromGalleryIntent(data!!, mApplication)
        }
        handleBitmap(bitmap)
    }
    
    override fun onCancel() {
        // After a gallery request the URI is still EMPTY, so only ErrorCanceled is sent.
        if (currentPhotoUri != Uri.EMPTY) photoController.deleteCachedPhoto(currentPhotoUri)
        currentPhotoUri = Uri.EMPTY
        mCallback?.sendError(Errors.ErrorCanceled)
    }

    private fun handleBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            // A bitmap that could not be decoded gets the same cleanup as a cancel but reports
            // ErrorCapturePicture.
            if (currentPhotoUri != Uri.EMPTY) photoController.deleteCachedPhoto(currentPhotoUri)
            currentPhotoUri = Uri.EMPTY
            mCallback?.sendError(ErrorsMediaCapture.ErrorCapturePicture)

        } else {
            mainScope.launch {
                mCallback?.sendEvent(compressImage(bitmap))
            }
        }
    }

    private suspend fun compressImage(bitmap: Bitmap):String = withContext(Dispatchers.IO)  {

        var outputBitmap = bitmap
        val outputStream = ByteArrayOutputStream()

        // With no scale type or no positive scale rate the bitmap is compressed at its original
        // size; any value other than "knownSide" selects max-weight scaling.
        if (StringUtils.isNotNullOrEmpty(mParams!!.scaleType) && (mParams!!.scaleRate ?: 0) > 0) {
            // With scaleType "KnownSide" and scaleRate 800, the match ignores case and calls
            // scaleBitmapKnownSide(bitmap, 800).
            outputBitmap = if ("knownSide".equals(mParams!!.scaleType, true)) {
                BitmapUtils.scaleBitmapKnownSide(bitmap, mParams!!.scaleRate!!)
            } else {
                BitmapUtils.scaleBitmapKnownMaxWeight(bitmap, mParams!!.scaleRate!!)
            }
        }

        // The quality param is passed straight to compress, which Android accepts in the range 0
        // to 100.
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, mParams!!.quality!!, outputStream)

        // The JPEG bytes are already in memory, so the cached camera file can be removed before
        // encoding.
        if (currentPhotoUri != Uri.EMPTY) photoController.deleteCachedPhoto(currentPhotoUri)

        val byteArray: ByteArray = outputStream.toByteArray()
        // NO_WRAP yields one string without line breaks.
        Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

}
