package com.rensatec.socialsharing

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import com.rensatec.socialsharing.model.ShareData
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.UUID

/**
 * This is a wrapper around the Share Intent allowing the sharing of different data loaded from
 * a different scheme.
 */
class SocialSharing {

    /**
     * Shares the given content into an application picker.
     */
    @Throws(UnsupportedOperationException::class, ActivityNotFoundException::class, IOException::class)
    fun share(context: Context, shareTitle: String? = null, vararg content: ShareData) {
        val intent = Intent(Intent.ACTION_SEND)
        val attachments = arrayListOf<Uri>()

        content.forEach {
            when (it) {
                is ShareData.Res -> throw UnsupportedOperationException()
                is ShareData.Www -> throw UnsupportedOperationException()
                is ShareData.Raw -> attachments.add(saveToFile(it, context))
                is ShareData.PlainText -> {
                    intent.putExtra(Intent.EXTRA_TEXT, it.content)
                    intent.type = "text/plain"
                }
            }
        }

        // Attachments decide the MIME type, so a plain text item followed by raw data shares as a
        // stream type and not as text/plain.
        if (attachments.isNotEmpty()) {
            // we need read permission for the outer app (the picker app) so it's another
            // app which opens the file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = reduceMimeType(attachments, context)
        }

        // Several attachments need ACTION_SEND_MULTIPLE with a list extra, while a single
        // attachment keeps ACTION_SEND with a single Uri.
        if (attachments.size > 1) {
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.putParcelableArrayListExtra(
                Intent.EXTRA_STREAM,
                ArrayList(attachments)
            )
        } else if (attachments.size == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, attachments.first())
        }

        context.startActivity(Intent.createChooser(intent, shareTitle))
    }

    /**
     * Saves base64 encoded [ShareData.Raw] into a file. If [ShareData.Raw] has no filename
     * it's name will be a random UUID.
     */
    private fun saveToFile(shared: ShareData.Raw, context: Context): Uri {
        val dir = File(context.cacheDir, "share")
        dir.mkdirs()

        // Only unnamed or empty-named raw data gets the random UUID name, and it always gets a
        // .png extension whatever the decoded bytes are.
        val filename = if (shared.filename.isNullOrEmpty()) {
            "${UUID.randomUUID()}.png"
        } else {
            shared.filename
        }

        val file = File(dir, filename)
        // Appending the separator keeps names like "../x" or a sibling such as "share2" from
        // resolving outside the share directory.
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IOException("Invalid file name `$filename`.")
        }
        // An existing file with the same name is kept, and the FileOutputStream below overwrites
        // its contents.
        file.createNewFile()
        writeBase64(file, shared.content)

        // The authority is the package name plus ".fileprovider", so the manifest provider must be
        // declared under that authority.
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            file
        )
    }

    private fun writeBase64(file: File, content: String) {
        val bs = Base64.decode(content, Base64.DEFAULT)

        file.absolutePath
            .let { path -> FileOutputStream(path) }
            .use { it.write(bs) }
    }

    /**
     * Reduces the MIME types of the given URIs to a single common type: equal types stay,
     * types of the same category become "category/*", anything else becomes "*/*".
     */
    private fun reduceMimeType(uris: List<Uri>, context: Context): String {
        val cr = context.contentResolver
        var previous = ""
        var current: String

        val mimes = uris.map { cr.getType(it) ?: "*/*" }

        for (mime in mimes) {
            current = mime
            val previousCategory = previous.split("/")[0]

            val currentCategory = current.split("/")[0]

            previous = if (previous.isEmpty() || previous == current) {
                current
            } else if (previousCategory == currentCategory) {
                "$currentCategory/*"
            } else {
                "*/*"
            }
        }

        // This is reached only when no URIs were given, so the caller never gets back an empty
        // type.
        if (previous.isEmpty()) {
            previous = "*/*"
        }

        return previous
    }
}
