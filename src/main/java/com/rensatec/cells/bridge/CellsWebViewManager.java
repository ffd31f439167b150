package com.rensatec.cells.bridge;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensatec.cells.bridge.model.NativeMessageDTO;
import com.rensatec.cells.bridge.model.base.PayloadDTO;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * Bridge class to work with cells-web events. It allows to post events from webview to native, and
 * event posted from native to Webview.
 */
public class CellsWebViewManager<T> {

    private static final String NATIVE_BRIDGE = "NativeBridge";
    private static final String TARGET_PATH = "file:///android_asset/www/";
    private static final String TARGET_CELLS = "cellsNativePlugin";
    private static final String NATIVE_ORIGIN = "file:///";
    private static final String JS_INVOKE = "javascript:window.postMessage('%s','file:///android_asset/www/cellsNativePlugin')";
    private static final boolean HTML_CHANNEL_IS_ENABLE = false;

    private WebView mWebView;
    private Gson mGson;
    private JSBridge<T> mJSBridge;
    private CellsHtmlChannel mCellsHtmlChannel;
    private WebMessagePort[] mWebMessagePorts;
    private String mJsInvoke;

    @SuppressWarnings("WeakerAccess")
    public CellsWebViewManager(WebView webView, JsMessageDeserializer<T> jsMessageDeserializer) {
        this(webView, jsMessageDeserializer, false);
    }

    public CellsWebViewManager(WebView webView, JsMessageDeserializer<T> jsMessageDeserializer,
                               boolean shouldRetransmitLastValue) {
        mWebView = webView;
        mJSBridge = new JSBridge<>(jsMessageDeserializer, shouldRetransmitLastValue);
        mGson = new Gson();

        WebSettings webSettings;
        webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);

        if( Build.VERSION.SDK_INT >= 17) {
            this.mWebView.addJavascriptInterface(mJSBridge, NATIVE_BRIDGE);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        mJsInvoke = JS_INVOKE;
    }

    /**
     * Subscribe to post message from Webview
     *
     * @param observer callback to react to events posted from cells-web
     * @return Disposable to cleanup the subscription on a lifecycle method
     */
    @SuppressWarnings("WeakerAccess")
    public Disposable subscribe(Consumer<T> observer) {
        return subscribe(observer, "");
    }

    /**
     * Subscribe to post message from Webview
     *
     * @param observer callback to react to events posted from cells-web
     * @param eventName event name, not used for filtering
     * @return Disposable to cleanup the subscription on a lifecycle method
     */
    @SuppressWarnings("WeakerAccess")
    public Disposable subscribe(Consumer<T> observer, String eventName) {
        return mJSBridge.subscribe(observer);
    }

    /**
     * Set special method to call a javascript function in order to send a postMessage
     * @param jsInvoke String JS sentence to call the cellsNativepluging html postMessage
     */
    @SuppressWarnings("WeakerAccess")
    public void setJsInvoke(String jsInvoke) {
        mJsInvoke = jsInvoke;
    }

    /**
     * Post a message to Webview
     *
     * @param eventName event name to post the webview
     * @param data      optional data payload to post the webview
     */
    @SuppressWarnings("WeakerAccess")
    public void postMessage(String eventName, PayloadDTO data) {
        final NativeMessageDTO nativeMessageDTO;
        final String nativeMessageJson;
        final String postMessage;

        nativeMessageDTO = new NativeMessageDTO(eventName, data);
        nativeMessageJson = mGson.toJson(nativeMessageDTO);
        // Escaped for the single-quoted JS string, and '%' kept from loadUrl's percent-decoding
        postMessage = String.format(mJsInvoke, nativeMessageJson.replace("\\", "\\\\").replace("%", "%25"));
        mWebView.loadUrl(postMessage);
    }

    /**
     * Opens the HTML message channel with the given origin.
     *
     * @param origin The origin of the web page that is allowed to open the channel:
     *               - "file://" for local pages.
     *               - "" for opaque origins that can only interact with postMessage()
     *                 when used with the message channel API.
     *               - "*" if it does not matter what origin serves the content.
     */
    private void openChannel(String origin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebMessagePorts = mWebView.createWebMessageChannel();
            mWebMessagePorts[0].setWebMessageCallback(mCellsHtmlChannel);

            final WebMessage initMessage = new WebMessage("", new WebMessagePort[]{mWebMessagePorts[1]});
            mWebView.postWebMessage(initMessage, Uri.parse(origin));
        }
    }


    /**
     *  Removes the JavaScript interaction between this CellsWebViewManager and the web page.
     */
    public void destroy() {
        if( mWebView != null ) {
            mWebView.removeJavascriptInterface(NATIVE_BRIDGE);
        }
    }

    private static class PostMessageRunnable implements Runnable {

        private final WeakReference<WebView> mWebViewWeakReference;
        private final String mPostMessage;

        PostMessageRunnable(WebView webView, String postMessage) {
            mWebViewWeakReference = new WeakReference<>(webView);
            mPostMessage = postMessage;
        }

        @Override
        public void run() {
            final WebView webView = mWebViewWeakReference.get();
            if (webView != null) {
                webView.loadUrl(mPostMessage);
            }
        }
    }

    public interface OnMessageListener<T> extends Consumer<T> {
    }
}
