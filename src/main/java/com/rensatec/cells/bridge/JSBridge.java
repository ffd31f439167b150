/*
 * Turns each string that page JavaScript posts through the annotated method into a T with the
 * supplied deserializer and pushes it into a relay. Subscribers receive these values on the
 * Android main thread. When retransmission is on, a new subscriber first gets the most recent
 * value.
 */
package com.rensatec.cells.bridge;

import android.webkit.JavascriptInterface;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.ReplayRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Bridge class to enable interact between WebView and Native
 */
public class JSBridge<T> {

    private final Relay<T> mPublishPostMessage;
    private final JsMessageDeserializer<T> mDeserializer;

    @SuppressWarnings("WeakerAccess")
    public JSBridge(JsMessageDeserializer<T> deserializer, boolean shouldRetransmitLastValue) {
        // A ReplayRelay of size one keeps only the latest value and replays it to each new
        // subscriber, while a PublishRelay delivers only values accepted after subscription.
        mPublishPostMessage = shouldRetransmitLastValue ? ReplayRelay.createWithSize(1) : PublishRelay.create();
        mDeserializer = deserializer;
    }

    @JavascriptInterface
    @SuppressWarnings("WeakerAccess")
    public void postMessage(String postMessage) {
        mPublishPostMessage.accept(mDeserializer.deserialize(postMessage));
    }

    public Disposable subscribe(Consumer<T> observer) {
        // observeOn moves delivery to the main thread whichever thread the JavaScript call arrived
        // on.
        return mPublishPostMessage.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

}
