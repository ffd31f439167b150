/*
 * Carries loader commands from callers to LoaderView and reports completion back. show, nextStep
 * and hide store values under private property keys, and the view observes them through the
 * matching LiveData fields. lastStepFinish fires ACTION_LAST_STEP_FINISH through Reactor for this
 * model's id.
 */
package com.rensatec.component.ui.loader

import android.app.Application

import androidx.lifecycle.LiveData

import com.rensatec.cells.component.kit.model.ActionSpec
import com.rensatec.cells.component.kit.ui.viewmodel.ViewModel
import com.rensatec.cellscore.app.Reactor

class LoaderViewModel(application: Application) : ViewModel(application) {
    // region Triggered actions
    fun show(animated: Boolean? = null) = setProperty(PROPERTY_SHOW, animated)

    fun nextStep() = setProperty(PROPERTY_NEXT_STEP, Unit)

    /**
     * A null animated lets the view fall back to its own animate attribute, for hide as for show.
     */
    fun hide(animated: Boolean? = null) = setProperty(PROPERTY_HIDE, animated)
    // endregion

    // region Properties
    internal val showLiveData: LiveData<Boolean> = newProperty(PROPERTY_SHOW)

    internal val nextStepLiveData: LiveData<Unit> = newProperty(PROPERTY_NEXT_STEP)

    internal val hideLiveData: LiveData<Boolean> = newProperty(PROPERTY_HIDE)
    // endregion

    // region Actions
    /**
     * Sent when the last step of the loader has finished
     */
    internal fun lastStepFinish() {
        // Called by LoaderView either from the immediate last step or when the lock animation
        // ends.
        Reactor.inside(id).doAction(ACTION_LAST_STEP_FINISH).fire()
    }
    // endregion

    companion object {
        private const val PROPERTY_SHOW = "PROPERTY_SHOW"
        private const val PROPERTY_NEXT_STEP = "PROPERTY_NEXT_STEP"
        private const val PROPERTY_HIDE = "PROPERTY_HIDE"

        // region Actions
        @JvmField
        val ACTION_LAST_STEP_FINISH = ActionSpec<Void>("last-step-finish")
        // endregion
    }
}
