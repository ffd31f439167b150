/*
 * Turns the callback-based Identity experience-cloud-id lookup into an RxJava Flowable that emits
 * at most one String and then completes, or fails with a CatalystCustomError built from the SDK
 * error's code and name.
 */
package com.rensatec.component.ay.catalyst.data

import com.adobe.marketing.mobile.AdobeCallbackWithError
import com.adobe.marketing.mobile.AdobeError
import com.adobe.marketing.mobile.Identity
import com.rensatec.component.ay.catalyst.data.response.CatalystCustomError

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Class which wraps identity data functionalities.
 */
internal class IdentityDataSource {
    /**
     * Method which provides the user experience cloud identifier.
     *
     * @return the experience cloud identifier [String].
     */
    fun getExperienceCloudId(): Flowable<String> {
        // Each subscription runs this lambda again, issuing a new SDK request; BUFFER holds the
        // value until downstream requests it.
        return Flowable.create(
            { emitter ->
                Identity.getExperienceCloudId(object : AdobeCallbackWithError<String> {
                    override fun call(extensionValue: String?) {
                        // On a null value nothing is emitted and the stream stays open.
                        extensionValue?.let {
                            emitter.onNext(extensionValue)
                            emitter.onComplete()
                        }
                    }

                    override fun fail(error: AdobeError?) {
                        // A null error likewise produces no terminal event.
                        error?.let {
                            emitter.onError(
                                CatalystCustomError(
                                    error.errorCode, error.errorName
                                )
                            )
                            // This has no effect, since onError already ended the emitter.
                            emitter.onComplete()
                        }
                    }
                })
            }, BackpressureStrategy.BUFFER
        )
    }
}
