package com.rensatec.component.ui.loader

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import android.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.rensatec.cellswidgets.CellsTextView

private const val DURATION = 300L

private val LoaderView.messageLabel get() = findViewById<CellsTextView>(R.id.messageLabel)
private val LoaderView.nextMessageLabel get() = findViewById<CellsTextView>(R.id.nextMessageLabel)

/** Shows the loader at once. */
internal fun showNow(host: LoaderView) {
    host.animate().cancel()
    host.alpha = 1f
    host.translationY = 0f
    host.visibility = View.VISIBLE
}

/** Shows the loader sliding up from the bottom. */
internal fun slideToTop(host: LoaderView) {
    showNow(host)
    host.translationY = host.height.toFloat()
    host.animate().translationY(0f).setDuration(DURATION).start()
}

/** Hides the loader at once. */
internal fun hideNow(host: LoaderView) {
    host.animate().cancel()
    host.visibility = View.GONE
}

/** Hides the loader fading it out. */
internal fun fadeOut(host: LoaderView) {
    host.animate().alpha(0f).setDuration(DURATION).withEndAction { host.visibility = View.GONE }.start()
}

/** Puts the message on screen at once. */
internal fun nextMessageNow(host: LoaderView, message: CharSequence?) {
    host.messageLabel.apply { text = message; alpha = 1f }
    host.nextMessageLabel.apply { text = null; alpha = 0f }
}

/** Fades the message on screen out and the next one in. */
internal fun animateNextMessage(host: LoaderView, message: CharSequence) {
    host.nextMessageLabel.apply { text = message; alpha = 0f }
    host.nextMessageLabel.animate().alpha(1f).setDuration(DURATION).start()
    host.messageLabel.animate().alpha(0f).setDuration(DURATION)
        .withEndAction { nextMessageNow(host, message) }.start()
}

/** Fades both message labels out. */
internal fun hideLabel(host: LoaderView) {
    host.messageLabel.animate().alpha(0f).setDuration(DURATION).start()
    host.nextMessageLabel.animate().alpha(0f).setDuration(DURATION).start()
}

/**
 * Expands the light block over the whole loader, then plays the lock animation, whose end tells
 * the model the last step finished; without a lock animation the model is told at once.
 */
internal fun expandBlock(host: LoaderView, viewModel: LoaderViewModel) {
    TransitionManager.beginDelayedTransition(host)
    ConstraintSet().apply {
        clone(host)
        connect(R.id.lightBackground, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        connect(R.id.lightBackground, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constrainHeight(R.id.lightBackground, ConstraintSet.MATCH_CONSTRAINT)
        applyTo(host)
    }
    val lock = host.findViewById<LottieAnimationView>(R.id.lockLottieView)
    if (lock.visibility == View.VISIBLE) lock.playAnimation() else viewModel.lastStepFinish()
}
