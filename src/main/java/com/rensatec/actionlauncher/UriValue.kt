package com.rensatec.actionlauncher

sealed class UriValue {
    data class Uri(val uri: String) : UriValue()
    /** An installed package to launch, or else an intent action. */
    data class App(val packageId: String?, val actionName: String?) : UriValue()
}
