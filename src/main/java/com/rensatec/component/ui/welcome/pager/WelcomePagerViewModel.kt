package com.rensatec.component.ui.welcome.pager

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rensatec.cells.component.kit.ui.viewmodel.ViewModel
import com.rensatec.component.ui.welcome.exception.DuplicatedPageIdException
import com.rensatec.component.ui.welcome.exception.ModeNotFoundException
import com.rensatec.component.ui.welcome.exception.PageNotFoundException

class WelcomePagerViewModel(
    application: Application
) : ViewModel(application) {

  /** Logger identifier */
  private val tag = javaClass.simpleName

  /** Flag that indicates whether the component should move automatically */
  private var autoMovement: Boolean = false

  /** Time delay in milliseconds before changing to the next page */
  private var movementDelay: Long = 0

  /** All the pages defined in the JSON */
  private val pages = ArrayList<Page>()

  /** All the modes defined in the JSON */
  private val modes = ArrayList<Mode>()

  private val _pageList: MutableLiveData<List<Page>> = newProperty<List<Page>>(PAGE_LIST)

  private val _modeList: MutableLiveData<List<Mode>> = newProperty<List<Mode>>(MODE_LIST)

  private val _currentMode: MutableLiveData<String> = newProperty<String>(CURRENT_MODE)

  /**
   * @return the pages that should be shown
   */
  internal val pageList: LiveData<List<Page>>
    get() = _pageList

  /**
   * @return the modes defined in the JSON
   */
  internal val modeList: LiveData<List<Mode>>
    get() = _modeList

  /**
   * @return the id of the current mode
   */
  internal val currentMode: LiveData<String>
    get() = _currentMode

  /**
   * Sets the global configuration of the automatic movement.
   */
  internal fun setupGlobalConfig(autoMovement: Boolean, movementDelay: Long) {
    this.autoMovement = autoMovement
    this.movementDelay = movementDelay
  }

  /**
   * Sets the pages that should be displayed by the component.
   */
  internal fun setPageList(list: List<Page>) {
    pages.clear()
    pages.addAll(list)
    _pageList.value = list
  }

  /**
   * Sets the modes that should be displayed by the component.
   */
  internal fun setModeList(list: List<Mode>) {
    modes.clear()
    modes.addAll(list)
    _modeList.value = list
    // A lone mode is picked automatically, and a later setMode call is then refused because
    // currentMode is already set.
    if (list.size == 1) {
      _currentMode.value = list[0].name
    }
  }

  /**
   * Sets the mode that should be displayed by the component.
   */
  internal fun setMode(mode: String) {
    // The mode can be chosen only once. Later calls are logged and ignored, whatever id they pass.
    if (_currentMode.value != null) {
      Log.e(tag, "The component has already been set up.")
      return
    }

    _currentMode.value = mode
  }


  /**
   * @return `true` if the component should move itself automatically to another page; `false` otherwise
   */
  internal fun shouldMove(): Boolean {
    // A selected mode's setting wins. The XML value is used only when no mode is selected or the
    // mode's field is null.
    return selectedMode()?.autoMovement ?: autoMovement
  }

  /**
   * @return the time delay in milliseconds before changing to the next page, when the component is set to move itself automatically
   */
  internal fun delay(): Long {
    return selectedMode()?.movementDelay ?: movementDelay
  }

  /** Return the selected mode or null */
  private fun selectedMode(): Mode? {
    return when {
      // A single mode always counts as selected, even before currentMode is set, so its movement
      // settings apply right away.
      modes.size == 1 -> modes[0]
      currentMode.value != null -> modes.find { it.name == currentMode.value }
      else -> null
    }
  }

  /**
   * @return the pages that should be shown to the user.
   * @throws ModeNotFoundException in case the selected mode is not defined
   */
  internal fun pagesToShow(): List<Page> {
    val modesNotSet = modesNotInitializedYet() || waitingForModeToUse()

    return when {
      usesBasicWorkFlow() -> pages
      // Until a mode list exists, or until one of several modes has been chosen, no pages are
      // shown rather than failing in pagesFromMode.
      modesNotSet -> emptyList()
      else -> pagesFromMode()
    }
  }

  /** @return the pages that the current mode contains
   * @throws ModeNotFoundException in case the selected mode is not defined */
  private fun pagesFromMode(): List<Page> {
    // A non-null currentMode that matches no mode name throws here, and the exception carries that
    // id.
    val mode = selectedMode() ?: throw ModeNotFoundException("${_currentMode.value} mode not found in the configuration JSON")

    return mode.of(pages)
  }

  /**
   * @return count of pages to show
   */
  internal fun getCount(): Int {
    val pageCount = pagesToShow().size

    // Two extra slots wrap the real pages for looping: 3 pages give 5 items, with item 0 showing
    // the last page and item 4 the first. Zero pages stay at zero, so nothing is added.
    return if (pageCount > 0) pageCount + 2 else pageCount
  }

  /**
   * @return the page at the specified position
   */
  internal fun getPage(position: Int): Page {
    val pagesToShow = pagesToShow()

    val itemCount = getCount()

    return when {
      // A count of 0 or 1 has no wrap slots, so the position maps straight through. With a count
      // of 0 this index lookup throws.
      itemCount <= 1 -> pagesToShow[position]
      position == 0 -> pagesToShow.last()
      position == itemCount - 1 -> pagesToShow.first()
      else -> pagesToShow[position - 1]
    }
  }

  /**
   * @return `true` if the user hasn't selected an operation mode yet, `false` otherwise
   */
  private fun waitingForModeToUse(): Boolean {
    return modes.size > 1 && currentMode.value == null
  }

  /**
   * @return `true` if the page or mode lists aren't ready and [usesBasicWorkFlow] is `false`,
   * `false` otherwise
   */
  private fun modesNotInitializedYet(): Boolean {
    return !usesBasicWorkFlow() && (pages.isEmpty() || modes.isEmpty())
  }

  /**
   * @return `true` if the component is using the basic work flow, `false` if the complex one
   */
  private fun usesBasicWorkFlow(): Boolean {
    // Pages without modes and without a chosen mode show every page. Once any mode exists, pages
    // come only from the selected mode.
    return pages.isNotEmpty() && modes.isEmpty() && currentMode.value == null
  }

  /**
   * Searches in the given page list the pages whose IDs are contained in the mode.
   * The search of the pages does not assume that there is only one for each ID found, if there
   * are duplicated page IDs, a [DuplicatedPageIdException] will be thrown.
   *
   * @param allPages list of pages where the pages of the mode will be searched.
   * @return a list of pages found for the IDs of the mode.
   * @throws DuplicatedPageIdException in case that a page ID of the mode is duplicated.
   * @throws PageNotFoundException in case that a page ID was specified in the mode but it doesn't
   * exist in the list of pages given.
   */
  private fun Mode.of(allPages: List<Page>): List<Page> {
    // Each page id in the mode maps to every page with that id. Zero matches or several matches
    // are both rejected below, and the result keeps the mode's id order.
    return pages.associateWith { pageId -> allPages.filter { it.id == pageId } }
        .singlePagePerIdentifier()
  }

  /**
   * Checks that the entries of this [Map] always contain a single entry of page value.
   *
   * @return a list with one page for each map entry defined.
   *
   * @throws DuplicatedPageIdException in case that there are multiple pages per identifier.
   * @throws PageNotFoundException in case that the List of pages of a map entry is empty.
   */
  private fun Map<String, List<Page>>.singlePagePerIdentifier(): List<Page> {
    return map {
      when {
        // For example, two pages sharing id "a" fail here instead of one being picked silently.
        it.value.size > 1 -> throw DuplicatedPageIdException("Page ID ${it.key} defined in ${it.value.size} pages")
        it.value.isEmpty() -> throw PageNotFoundException("Page ID ${it.key} not found in the configuration JSON")
        else -> it.value.first()
      }
    }
  }

  companion object {
    internal const val PAGE_LIST = "pageList"
    internal const val MODE_LIST = "modeList"
    internal const val CURRENT_MODE = "currentMode"
  }
}
