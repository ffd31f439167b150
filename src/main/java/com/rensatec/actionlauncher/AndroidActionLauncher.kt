/*
 * Turns launcher requests into Android intents and starts them. Dialer, maps, share, view and
 * settings build an Intent and pass it to the private launch helper, which adds
 * FLAG_ACTIVITY_NEW_TASK and reports success by whether startActivity threw. For base64 file
 * content, toURI first writes a temp file in the configured folder and turns it into a
 * FileProvider content URI; the result is then converted by toIntent and wrapped in a chooser.
 * launchApp and launchAppAction instead check that an activity resolves, and return false when
 * none does.
 */
package com.rensatec.actionlauncher

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.rensatec.actionlauncher.converter.TableZoomConverter
import com.rensatec.actionlauncher.converter.defaultConfig
import com.rensatec.actionlauncher.converter.toIntent
import com.rensatec.io.file.Source
import com.rensatec.io.file.write
import java.io.File
import kotlin.io.createTempFile

/**
 * Implementation of [ActionLauncher] for Android API
 *
 * @param context application's context
 * @param actionLauncherConfig configuration for the action launcher
 */
class AndroidActionLauncher (private val context: Context,
                             private val actionLauncherConfig: ActionLauncherConfig = context.defaultConfig()) : ActionLauncher {

    override fun launchDialer(phone : String): Boolean {
        return launch {
            Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phone"))
        }
    }

    override fun launchApp(packageName: String,extras:Array<Any>): Boolean {
        // Null when the package is not installed or has no launcher entry; canBeLaunched then
        // yields false.
        var intent = context.packageManager.getLaunchIntentForPackage(packageName)
        var bundle = createExtras(Bundle(),extras)

        // Resolving before starting keeps an unmatched intent from throwing
        // ActivityNotFoundException.
        return if(intent != null && intent.canBeLaunched(context)){
            intent.putExtras(bundle)
            context.startActivity(intent)
            true
        } else false
    }

    override fun launchAppAction(actionName: String,extras: Array<Any>,activity: Activity): Boolean{
        val intent = Intent(actionName)
        var bundle: Bundle = Bundle()
        createExtras(bundle,extras)

        return if(intent.canBeLaunched(context)){
            intent.putExtras(bundle)
            // Started from the caller's activity with request code 0, so the result reaches that
            // activity's onActivityResult and no NEW_TASK flag is needed.
            activity.startActivityForResult(intent,0)

            true
        } else false
    }

    /**
     * Each element must be a Map whose "name" and "value" entries are Strings, otherwise the cast
     * throws; a repeated name keeps its last value.
     */
    fun createExtras(bundle: Bundle, extras: Array<Any>): Bundle{
        extras.forEach{
            val map = it as Map<*,*>
            val key = map["name"] as String
            val value = map["value"] as String
            bundle.putString(key,value)
        }
        return bundle
    }

    override fun canOpenUri(uri: UriValue): Boolean{
        var canOpen = false
        when (uri) {
            is UriValue.Uri -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.uri))
                canOpen = intent.canBeLaunched(context)
            }
            is UriValue.App -> {
                var intent: Intent?
                if(uri.packageId != null){
                    // If packageId is null, actionName must be non-null or the !! throws.
                    intent = context.packageManager.getLaunchIntentForPackage(uri.packageId!!)
                }else{
                    intent = Intent(uri.actionName!!)
                }
                // canBeLaunched accepts a null intent and reports false.
                canOpen = intent.canBeLaunched(context)
            }
        }
        return canOpen
    }

    override fun launchMarket(packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The market: scheme is tried first; if nothing handles it, the web store URL is used, and
        // a second ActivityNotFoundException propagates to the caller.
        try {
            intent.data = Uri.parse("market://details?id=$packageName")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            context.startActivity(intent)
        }

    }

    override fun launchMaps(latitude: Double, longitude: Double, zoom: Int) : Boolean{
        val tableConverter = TableZoomConverter()
        // The caller's zoom goes through TableZoomConverter, and only the converted value is
        // placed in the geo URI's z parameter.
        val finalZoom = tableConverter.convert(zoom)
        return launch { Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?z=$finalZoom")) }
    }

    override fun launchShare(contentValue : SharedValue): Boolean {
        val intent = when(contentValue){
            is SharedValue.File -> toIntent(SharedValue.Uri(contentValue.mimetype,toURI(contentValue.base64,contentValue.mimetype)))
            is SharedValue.Text ->  toIntent(contentValue)
            is SharedValue.Url -> toIntent(contentValue)
            is SharedValue.Email -> toIntent(contentValue)
            is SharedValue.Uri -> toIntent(contentValue)
        }

        // The chooser lets the user pick the target; launch adds NEW_TASK because the context may
        // not be an activity.
        return launch{ Intent.createChooser(intent,context.getString(R.string.share_with)) }
    }

    override fun launchView(contentValue: ViewValue): Boolean {
        val intent = when(contentValue){
            is ViewValue.File -> toIntent(ViewValue.Uri(contentValue.mimeType,toURI(contentValue.base64,contentValue.mimeType)))
            is ViewValue.Url -> toIntent(contentValue)
            is ViewValue.Uri -> toIntent(contentValue)
        }

        return launch { Intent.createChooser(intent,context.getString(R.string.open_with)) }
    }

    override fun launchSettings(packageName: String): Boolean =
            launch { Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null)) }
    private fun launch(func: () -> Intent): Boolean {

        // Any exception from building or starting the intent, not only ActivityNotFoundException,
        // becomes false.
        return kotlin.runCatching {
            context.startActivity(func()
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.isSuccess
    }

    private fun toURI(base64 : String,mimeType: String) : String {
        // The suffix comes from the MIME type's registered extension; the folder must lie under
        // the FileProvider's configured paths, or getUriForFile throws.
        val file = createTempFile(suffix = ".${MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)}",directory = File(actionLauncherConfig.tempFolderPath))
        write(file, Source.Base64Source(base64))
        return FileProvider.getUriForFile(context, actionLauncherConfig.authorities, file).toString()
    }


    private fun Intent?.canBeLaunched(context: Context): Boolean {
        // resolveActivity returns null when no installed activity matches the intent.
        return if (this?.resolveActivity(context.packageManager) != null) {
            true
        } else {
            false
        }
    }
}
