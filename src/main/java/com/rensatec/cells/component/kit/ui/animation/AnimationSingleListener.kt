/*
 * Adapts Animator.AnimatorListener to one callback. All four events pass through runIf, which runs
 * the action only when the event matches the type chosen at construction; with Type.END, start,
 * cancel and repeat are ignored.
 */
package com.rensatec.cells.component.kit.ui.animation

import android.animation.Animator

/**
 * Runs the action on one event of an animation.
 */
class AnimationSingleListener(private val type: Type, private val action: () -> Unit) : Animator.AnimatorListener {

    enum class Type { START, END, CANCEL, REPEAT }

    override fun onAnimationStart(animation: Animator) = runIf(Type.START)

    override fun onAnimationEnd(animation: Animator) = runIf(Type.END)

    override fun onAnimationCancel(animation: Animator) = runIf(Type.CANCEL)

    override fun onAnimationRepeat(animation: Animator) = runIf(Type.REPEAT)

    private fun runIf(event: Type) {
        if (event == type) action()
    }
}
