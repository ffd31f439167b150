package com.rensatec.component.ui.welcome.pager

import android.content.Context
import android.view.ContextThemeWrapper
import com.rensatec.component.ui.welcome.R

/** The context with the pager's default theme overlay, where its attributes fall back to. */
internal fun getWithDefaultStyle(context: Context): Context =
    ContextThemeWrapper(context, R.style.ThemeOverlay_WelcomePager)
