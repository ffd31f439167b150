/*
 * Maps share and view values to Android intents: each toIntent overload picks ACTION_SEND or
 * ACTION_VIEW and sets the type, data and extras that kind of value needs.
 */
package com.rensatec.actionlauncher.converter

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.rensatec.actionlauncher.ActionLauncherConfig
import com.rensatec.actionlauncher.SharedValue
import com.rensatec.actionlauncher.ViewValue

/** Temporary files go to the cache, which the app's FileProvider (`<package>.fileprovider`) covers. */
fun Context.defaultConfig(): ActionLauncherConfig =
    ActionLauncherConfig(cacheDir.path, "$packageName.fileprovider")

/**
 * The flags are added exactly as given, so the caller decides whether a URI read grant goes with
 * the stream.
 */
fun toIntent(value: SharedValue.Uri): Intent = Intent(Intent.ACTION_SEND)
    .setType(value.mimetype)
    .putExtra(Intent.EXTRA_STREAM, Uri.parse(value.uri))
    .addFlags(value.flags)

fun toIntent(value: SharedValue.Text): Intent = Intent(Intent.ACTION_SEND)
    .setType("text/plain")
    .putExtra(Intent.EXTRA_TEXT, value.text)

fun toIntent(value: SharedValue.Url): Intent = Intent(Intent.ACTION_SEND)
    .setType("text/plain")
    .putExtra(Intent.EXTRA_TEXT, value.url)

/**
 * EXTRA_EMAIL takes a String array, hence the toTypedArray call.
 */
fun toIntent(value: SharedValue.Email): Intent = Intent(Intent.ACTION_SEND)
    .setType("message/rfc822")
    .putExtra(Intent.EXTRA_EMAIL, value.toEmails.toTypedArray())
    .putExtra(Intent.EXTRA_SUBJECT, value.subject)
    .putExtra(Intent.EXTRA_TEXT, value.text)

fun toIntent(value: ViewValue.Url): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(value.url))

/**
 * setDataAndType is needed because calling setData and setType separately would clear each other;
 * the read grant lets the viewer open a content URI.
 */
fun toIntent(value: ViewValue.Uri): Intent = Intent(Intent.ACTION_VIEW)
    .setDataAndType(Uri.parse(value.uri), value.mimeType)
    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
