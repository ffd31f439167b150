/*
 * Maps an origin key to a deep-link URI and starts an activity with an ACTION_VIEW intent for that
 * URI.
 */
package com.rensatec.GEMA.component

import android.app.Activity
import android.content.Intent
import android.net.Uri

class Router {
    /**
     * Only the origin key "webContent" has an entry.
     */
    private var nextPages = mapOf(
        "webContent" to "app://gema/webContent"
        )

    fun navTo(activity: Activity, origin: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(nextPages[origin])))
    }

    companion object {
        const val ID = "router"
    }

}
