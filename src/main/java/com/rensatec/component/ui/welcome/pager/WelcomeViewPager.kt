/*
 * Shows the model's pages in a ViewPager and makes paging wrap around. Item positions come from
 * viewModel.getCount() and pages from viewModel.getPage(position). The model's page, mode and
 * current-mode data are observed, and any change rebuilds every item. The first and last positions
 * act as copies: selecting one of them jumps, without animation, to the matching real position.
 * initialize must run before any other call.
 */
package com.rensatec.component.ui.welcome.pager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rensatec.cells.component.kit.ui.helper.ContextHelper

/**
 * Pager over the pages the model shows, with a copy of the last page before the first and of the
 * first after the last: reaching a copy jumps to the page it copies, so moving wraps around.
 */
class WelcomeViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Set only in initialize; any call made before it throws, because the property is lateinit.
     */
    private lateinit var viewModel: WelcomePagerViewModel

    fun initialize(viewModel: WelcomePagerViewModel) {
        this.viewModel = viewModel
        adapter = PageAdapter()
        val refresh = Observer<Any> { adapter?.notifyDataSetChanged() }
        // If no lifecycle owner is found for the context, nothing is observed, and the items
        // change only when the adapter is next told to refresh.
        ContextHelper.getOwner(context)?.let {
            viewModel.pageList.observe(it, refresh)
            viewModel.modeList.observe(it, refresh)
            viewModel.currentMode.observe(it, refresh)
        }
    }

    /**
     * Example: when getCount() is 5, selecting position 0 jumps to 3 and selecting position 4
     * jumps to 1. The listener never sees 0 or 4. It sees the target position when the jump
     * selects it.
     */
    fun setOnSelectPageListener(listener: (Int) -> Unit) {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val count = viewModel.getCount()
                when {
                    // With at most one item there are no copies, so every position goes to the
                    // listener as it is.
                    count <= 1 -> listener(position)
                    position == 0 -> setCurrentItem(count - 2, false)
                    position == count - 1 -> setCurrentItem(1, false)
                    else -> listener(position)
                }
            }
        })
    }

    /**
     * Stepping past the last real page lands on a copy; the page-change listener then moves it
     * back to 1.
     */
    fun moveToNextItem() {
        currentItem += 1
    }

    private inner class PageAdapter : PagerAdapter() {
        override fun getCount(): Int = viewModel.getCount()

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-create all
         * items, so the views always show the current pages.
         */
        override fun getItemPosition(item: Any): Int = POSITION_NONE

        /**
         * The item object is the view itself, which is why isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = viewModel.getPage(position)
            val view = LinearLayout(container.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                addView(TextView(context).apply { text = page.title })
                addView(TextView(context).apply { text = page.description })
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
