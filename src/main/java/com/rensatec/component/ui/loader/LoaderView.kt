/*
 * Displays a loader whose animations, colors, text appearance and message list come from XML
 * attributes or protected setters, and which is driven by a LoaderViewModel. The init block reads
 * the attributes, inflates the layout and subscribes to the view model's show, next-step and hide
 * LiveData. On attach, configureView applies the stored settings to the inflated children. A show
 * restarts at the first message, each next step advances one message, and once the messages run
 * out the view reports lastStepFinish back through the view model.
 */
package com.rensatec.component.ui.loader

import android.animation.Animator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.rensatec.cells.component.kit.ui.helper.ContextHelper
import com.rensatec.cells.component.kit.ui.helper.PropertiesHelper
import com.rensatec.cellscore.app.CellsViewModelProviders
import com.rensatec.cellswidgets.CellsTextView

class LoaderView @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyleAttr: Int = R.attr.cellsLoaderViewStyle
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Chooses between animated and immediate transitions in nextStep, and is the fallback whenever
     * the view model sends null to show or hide.
     */
    private val animate: Boolean
    private val messageTextAppearance: Int
    private var progressIndicatorLottieFile: String?
    private var lockLottieFile: String?
    private var backgroundColorInt: Int = 0
    private var foregroundColorInt: Int = 0
    /**
     * Created in its property initializer, which runs before the init block below, so the binding
     * and observer setup there can already use it.
     */
    private val viewModel: LoaderViewModel = CellsViewModelProviders.of(id, context, LoaderViewModel::class.java)
    private var messages: List<CharSequence> = emptyList()
    /**
     * Index into messages of the message currently shown; show resets it to 0 and nextStep
     * increments it with no upper bound.
     */
    private var currentStep: Int = 0

    /**
     * Looked up from the context on each access and may be null, in which case setupObservers
     * registers nothing and the view never reacts to the view model.
     */
    private val lifecycleOwner get() = ContextHelper.getOwner(context)

    init {
        // Values resolve from the XML attributes first, then from the style referenced by
        // defStyleAttr, then from R.style.LoaderView.
        val typeArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LoaderView,
            defStyleAttr,
            R.style.LoaderView
        )
        animate = typeArray.optBoolean(R.styleable.LoaderView_loaderView_animate)
        messageTextAppearance = typeArray
            .optResource(R.styleable.LoaderView_loaderView_messageTextAppearance)
        progressIndicatorLottieFile = typeArray
            .optString(R.styleable.LoaderView_loaderView_progressIndicatorLottie)
        lockLottieFile = typeArray
            .optString(R.styleable.LoaderView_loaderView_lockLottie)
        backgroundColorInt = typeArray.optColor(R.styleable.LoaderView_loaderView_backgroundColor)
        foregroundColorInt = typeArray.optColor(R.styleable.LoaderView_loaderView_foregroundColor)
        messages = typeArray.optTextArray(R.styleable.LoaderView_loaderView_messages)

        // Every read has to happen above this call, since the TypedArray must not be used after it
        // is recycled.
        typeArray.recycle()
        LoaderViewDynamicPropertyBinder.bind(this, viewModel)
        // Inflating with this view as the root adds the layout's children to it, which the
        // findViewById calls in configureView rely on.
        View.inflate(context, R.layout.layout_loaderview, this)

        // A clickable view consumes the touches it receives, so touches landing on the loader are
        // not passed on to views behind it.
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true

        setupObservers()
    }

    /**
     * Replace the default lottie resource with a custom resource.
     *
     * @param filename Resource in local asset folder
     */
    protected fun progressIndicatorLottie(filename: String) {
        // Only stores the name; it takes effect the next time configureView runs, on attach.
        progressIndicatorLottieFile = filename
    }

    /**
     * Replace the default lottie resource with a custom resource.
     *
     * @param filename Resource in local asset folder
     */
    protected fun lockLottie(filename: String) {
        lockLottieFile = filename
    }


    protected fun backgroundColor(colorMap: Map<String,String>){
        val pColor = PropertiesHelper.Property.from(colorMap)
        // Replaces the color read from attributes, and is applied on attach in the same way.
        backgroundColorInt = PropertiesHelper.loadColor(context, pColor)
    }

    protected fun foregroundColor(colorMap: Map<String,String>){
        val pColor = PropertiesHelper.Property.from(colorMap)
        foregroundColorInt = PropertiesHelper.loadColor(context, pColor)
    }


    protected fun messages(messages: List<Map<String,String>>){
        // Maps that yield no property, or an empty one, are dropped, so the resulting list can be
        // shorter than the input, and nextStep indexes into this shorter list.
        this.messages = messages
            .mapNotNull { PropertiesHelper.Property.from(it) }
            .filter { !it.isEmpty() }
            .map { PropertiesHelper.loadString(context, it) }
    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so values changed through the protected setters are applied here
        // rather than at the moment they are set.
        configureView()
    }

    private fun configureView() {
        val lottieView = findViewById<LottieAnimationView>(R.id.loaderLottieView)
        // A null or empty file name hides the animation view instead of loading it.
        if (!progressIndicatorLottieFile.isNullOrEmpty()) {
            lottieView.visibility = View.VISIBLE
            lottieView.setAnimation(progressIndicatorLottieFile)
        } else {
            lottieView.visibility = View.GONE
        }
        val lockLottieView = findViewById<LottieAnimationView>(R.id.lockLottieView)
        if (!lockLottieFile.isNullOrEmpty()) {
            lockLottieView.visibility = View.VISIBLE
            lockLottieView.setAnimation(lockLottieFile)
            // Clearing first keeps repeated attaches from stacking listeners, each of which would
            // fire another lastStepFinish when the lock animation ends.
            lockLottieView.removeAllAnimatorListeners()
            lockLottieView.addAnimatorListener(object: Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) { viewModel.lastStepFinish() }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        } else {
            lockLottieView.visibility = View.GONE
        }

        // A color of 0 from a missing attribute gives a fully transparent drawable.
        background = ColorDrawable(backgroundColorInt)
        findViewById<View>(R.id.lightBackground).background = ColorDrawable(foregroundColorInt)
        // setTextAppearance(int) exists only from API 23; older versions need the deprecated
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<CellsTextView>(R.id.messageLabel).setTextAppearance(messageTextAppearance)
            findViewById<CellsTextView>(R.id.nextMessageLabel).setTextAppearance(messageTextAppearance)
        } else {
            findViewById<CellsTextView>(R.id.messageLabel).setTextAppearance(context, messageTextAppearance)
            findViewById<CellsTextView>(R.id.nextMessageLabel).setTextAppearance(context, messageTextAppearance)
        }
    }

    private fun setupObservers() = lifecycleOwner?.run {
        viewModel.showLiveData.observe(this, Observer<Boolean> { show(it ?: animate) })
        viewModel.nextStepLiveData.observe(this, Observer<Unit> { nextStep() })
        viewModel.hideLiveData.observe(this, Observer<Boolean> { hide(it ?: animate) })
    }

    private fun show(animated: Boolean) {
        // Restarting at step 0 means a repeated show begins the message sequence again; with no
        // messages, nextMessageNow receives null.
        currentStep = 0
        resetConstraints()
        nextMessageNow(this, messages.firstOrNull())
        if (animated) slideToTop(host = this)
        else showNow(host = this)
    }

    /**
     * Restores the constraints declared in constraint_loaderview, so each show starts from that
     * layout whatever constraint changes were applied since the previous show.
     */
    private fun resetConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(context, R.layout.constraint_loaderview)
        constraintSet.applyTo(this)
    }

    /**
     * With three messages, show displays index 0, the first two calls display indices 1 and 2, and
     * the third call reaches currentStep 3 and takes the finishing branch. Only the immediate
     * branch calls lastStepFinish directly; the animated branch hands the view model to
     * expandBlock.
     */
    private fun nextStep() {
        currentStep += 1
        // Steps past the last message do nothing, so lastStepFinish fires only once, when
        // currentStep equals messages.size, or 1 when there are no messages.
        val message = messages.getOrNull(currentStep)
        if (message != null) {
            if (animate) animateNextMessage(host = this, message = message)
            else nextMessageNow(host = this, message = message)
        } else if (currentStep == maxOf(messages.size, 1)) {
            if (animate) {
                expandBlock(host = this, viewModel = viewModel)
                hideLabel(host = this)
            } else viewModel.lastStepFinish()
        }
    }

    private fun hide(animated: Boolean) {
        if (animated) fadeOut(host = this)
        else hideNow(host = this)
    }

    // Extensions to avoid verbose calls to hasValue
    private fun TypedArray.optBoolean(index: Int) =
        if (hasValue(index)) getBoolean(index, false) else false
    private fun TypedArray.optResource(index: Int) =
        if (hasValue(index)) getResourceId(index, 0) else 0
    /**
     * Returns null when the attribute is absent, which configureView treats like an empty name and
     * hides the matching animation view.
     */
    private fun TypedArray.optString(index: Int) =
        if (hasValue(index)) getString(index) else null
    private fun TypedArray.optColor(index: Int) =
        if (hasValue(index)) getColor(index, 0) else 0

    /**
     * A missing messages attribute gives an empty list, and then the loader finishes on the first
     * nextStep.
     */
    private fun TypedArray.optTextArray(index: Int): List<CharSequence> =
        if (hasValue(index)) getTextArray(index).toList() else emptyList()
}
