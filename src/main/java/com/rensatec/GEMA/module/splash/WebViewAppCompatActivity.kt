/*
 * Base activity that inflates the overridable layout and reports resume and back presses through
 * Reactor under component-id-cells-web-activity.
 */
package com.rensatec.GEMA.module.splash

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.rensatec.GEMA.R
import com.rensatec.cells.component.kit.model.ActionSpec
import com.rensatec.cellscore.app.Reactor

open class WebViewAppCompatActivity: AppCompatActivity() {

    companion object {

        val ID = "component-id-cells-web-activity"

        val ON_RESUME = ActionSpec<Void>("on-resume")

        val ON_BACK = ActionSpec<Void>("on-back")

        val ROUTE = "/webview"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)

    }

    override fun onResume() {
        Reactor.`in`(ID).doAction(ON_RESUME).fire()
        super.onResume()
    }

    override fun onBackPressed() {
        // Back presses are only fired as ON_BACK; super is not called, so the activity is not
        // finished here.
        Reactor.`in`(ID).doAction(ON_BACK).fire()
    }

    @get:LayoutRes
    protected open val layout: Int
        protected get() = R.layout.activity_webview
}
