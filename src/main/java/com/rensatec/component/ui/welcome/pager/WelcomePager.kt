package com.rensatec.component.ui.welcome.pager

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import com.rensatec.cellscore.app.CellsViewModelProviders
import com.rensatec.component.ui.welcome.R

class WelcomePager : LinearLayout {

  /** Logger identifier */
  private val tag = javaClass.simpleName

  /** ViewModel containing the business logic */
  private val viewModel: WelcomePagerViewModel

  /** Action that will be scheduled to execute */
  private val scheduledMovement = Runnable {
    moveToNextPage()
  }

  constructor(context: Context) : super(getWithDefaultStyle(context)) {
    orientation = VERTICAL
    View.inflate(this.context, R.layout.content_welcome_pager, this)

    // The ViewModel is keyed by the view id, which is usually still unset in this constructor.
    // Views built this way may therefore share one instance.
    viewModel = CellsViewModelProviders.of(id, this.context, WelcomePagerViewModel::class.java)

    findViewById<PageIndicator>(R.id.pageIndicator).initialize(viewModel)
    findViewById<WelcomeViewPager>(R.id.viewPager).initialize(viewModel)

    WelcomePagerDynamicPropertyBinder.bind(this, viewModel)

    // Each page change resets the auto-move timer, so a manual swipe gets the full delay before
    // the next automatic move.
    findViewById<WelcomeViewPager>(R.id.viewPager)
        .setOnSelectPageListener { onPageSelected(it) }
  }

  constructor(context: Context, attrs: AttributeSet?) : super(getWithDefaultStyle(context), attrs) {
    orientation = VERTICAL
    View.inflate(this.context, R.layout.content_welcome_pager, this)

    viewModel = CellsViewModelProviders.of(id, this.context, WelcomePagerViewModel::class.java)

    findViewById<PageIndicator>(R.id.pageIndicator).initialize(viewModel)
    findViewById<WelcomeViewPager>(R.id.viewPager).initialize(viewModel)
    WelcomePagerDynamicPropertyBinder.bind(this, viewModel)
    findViewById<WelcomeViewPager>(R.id.viewPager)
        .setOnSelectPageListener { onPageSelected(it) }

    // The context is wrapped again here because the styled attributes must resolve against the
    // same default-style context passed to super.
    initAttrs(getWithDefaultStyle(context), attrs)
    // The first movement is scheduled only after initAttrs has set autoMovement and delay. This
    // constructor loads no attributes and schedules nothing, so moves start only after a page
    // selection.
    postInit()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
      super(getWithDefaultStyle(context), attrs, defStyleAttr) {
    orientation = VERTICAL
    View.inflate(this.context, R.layout.content_welcome_pager, this)

    viewModel = CellsViewModelProviders.of(id, this.context, WelcomePagerViewModel::class.java)

    findViewById<PageIndicator>(R.id.pageIndicator).initialize(viewModel)
    findViewById<WelcomeViewPager>(R.id.viewPager).initialize(viewModel)
    WelcomePagerDynamicPropertyBinder.bind(this, viewModel)
    findViewById<WelcomeViewPager>(R.id.viewPager)
        .setOnSelectPageListener { onPageSelected(it) }

    initAttrs(getWithDefaultStyle(context), attrs, defStyleAttr)
    postInit()
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(
      context: Context,
      attrs: AttributeSet?,
      defStyleAttr: Int,
      defStyleRes: Int
  ) : super(getWithDefaultStyle(context), attrs, defStyleAttr, defStyleRes) {
    orientation = VERTICAL
    View.inflate(this.context, R.layout.content_welcome_pager, this)

    viewModel = CellsViewModelProviders.of(id, this.context, WelcomePagerViewModel::class.java)

    findViewById<PageIndicator>(R.id.pageIndicator).initialize(viewModel)
    findViewById<WelcomeViewPager>(R.id.viewPager).initialize(viewModel)
    WelcomePagerDynamicPropertyBinder.bind(this, viewModel)
    findViewById<WelcomeViewPager>(R.id.viewPager)
        .setOnSelectPageListener { onPageSelected(it) }

    initAttrs(getWithDefaultStyle(context), attrs, defStyleAttr, defStyleRes)
    postInit()
  }

  /**
   * Set up the list of modes of the component.
   * @param modeList Modes defined in JSON
   */
  fun setupModes(modeList: List<Map<String, Any>>) {
    viewModel.setModeList(modeList.map { Mode(it) })
  }

  /**
   * Set up the list of pages of the component.
   * @param pagesList Pages defined in JSON
   */
  fun setupPages(pagesList: List<Map<String, Any>>) {
    viewModel.setPageList(pagesList.map { Page(it) })
  }

  /**
   * Configures the component after the initialization.
   */
  private fun postInit() {
    scheduleMovement()
  }

  /**
   * Initialize associated attributes in XML.
   */
  private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
    val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.WelcomePager,
        defStyleAttr, defStyleRes)

    // Both values default to off and zero delay. A mode's own values override them later.
    val autoMovement =
        typedArray.getBoolean(R.styleable.WelcomePager_welcomePager_autoMovement, false)
    val movementDelay =
        typedArray.getInteger(R.styleable.WelcomePager_welcomePager_movementDelay, 0).toLong()

    viewModel.setupGlobalConfig(autoMovement, movementDelay)

    typedArray.recycle()
  }

  /**
   * Handles a page being selected and reschedule movement.
   */
  private fun onPageSelected(position: Int) {
    findViewById<PageIndicator>(R.id.pageIndicator).setSelectedPage(position)
    // The pending callback is removed before reposting, so only one move is ever queued at a time.
    cancelScheduledMovement()
    scheduleMovement()
  }

  /**
   * Removes scheduled callbacks for the movement.
   */
  private fun cancelScheduledMovement() {
    this.removeCallbacks(scheduledMovement)
  }

  /**
   * Schedules the next movement if the component should move automatically.
   */
  private fun scheduleMovement() {
    if (viewModel.shouldMove()) {
     this.postDelayed(scheduledMovement, viewModel.delay())
    }
  }

  /**
   * Changes to the next page.
   */
  private fun moveToNextPage() {
    // With no pages the chain stops and nothing is rescheduled. It only restarts when a page gets
    // selected.
    if (findViewById<WelcomeViewPager>(R.id.viewPager).adapter!!.count != 0) {
      findViewById<WelcomeViewPager>(R.id.viewPager).moveToNextItem()
      // Each move queues the next one, keeping the loop running while shouldMove stays true.
      scheduleMovement()
    }
  }

  /**
   * Set the mode that the component should display.
   * @param mode ID of the mode to display
   */
  fun setMode(mode: String) {
    // This checks again before the ViewModel does, so the pager is not reset to the first page
    // when the mode was already chosen.
    if (viewModel.currentMode.value != null) {
      Log.e(tag, "The component has already been set up.")
      return
    }

    viewModel.setMode(mode)
    // The jump to item 1, the mode's first page (item 0 is the wrap copy of its last), has no
    // animation, and onPageSelected is called directly, likely because no selection callback fires
    // for this jump. That updates the indicator and restarts the timer for the new mode.
    findViewById<WelcomeViewPager>(R.id.viewPager).setCurrentItem(1, false)
    onPageSelected(1)
  }
}
