package com.rensatec.component.ui.welcome.pager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** One dot per page shown, the selected one opaque. */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private lateinit var viewModel: WelcomePagerViewModel

    fun initialize(viewModel: WelcomePagerViewModel) {
        this.viewModel = viewModel
        gravity = Gravity.CENTER
    }

    /** @param position position in the pager, whose first and last items copy the last and first pages */
    fun setSelectedPage(position: Int) {
        val pages = viewModel.pagesToShow().size
        if (childCount != pages) {
            removeAllViews()
            repeat(pages) { addView(TextView(context).apply { text = "\u2022" }) }
        }
        if (pages == 0) return
        val selected = ((position - 1) % pages + pages) % pages
        for (i in 0 until childCount) getChildAt(i).alpha = if (i == selected) 1f else 0.3f
    }
}
