/*
 * Bridges plugin calls from a WebView to native plugin commands. Page messages arrive through a
 * JavaScript interface and are moved onto the main thread; dispatch parses each one, finds the
 * command factory registered under the plugin id, builds and sets up the command, checks its
 * params and runs it either on the main thread or on a cached thread pool. Each call gets an
 * Answer that turns events and errors into a window.postMessage script. Plugins must be registered
 * before their calls arrive, and setActivity provides the activity that commands read when they
 * run.
 */
package com.rensatec.cellscore.web.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.rensatec.androidtoolkit.optional.Optional;
import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.androidtoolkit.plugin.command.AbstractCommand;
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback;
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory;
import com.rensatec.androidtoolkit.plugin.component.PluginComponentContainer;
import com.rensatec.androidtoolkit.plugin.response.ErrorMessage;
import com.rensatec.androidtoolkit.plugin.response.Errors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Routes plugin calls from the page to the registered plugins and answers the page.
 * <p>
 * Page to native: {@code window.NativePluginBridge.postMessage(JSON.stringify(
 * {pluginId, commandId, params, callbackId}))}, or {@link #dispatch(String)} from native code.
 * Native to page: {@code window.postMessage({callbackId, event}, '*')} or
 * {@code window.postMessage({callbackId, error: {code, message}}, '*')}.
 */
public class WebPluginManager {

    private static final String TAG = "WebPluginManager";
    static final String BRIDGE_NAME = "NativePluginBridge";
    /**
     * Format of the answer script; the %s takes the answer object as JSON text.
     */
    private static final String JS_ANSWER = "window.postMessage(%s, '*');";

    private final Application mApplication;
    private final WebView mWebView;
    private final Gson mGson = new Gson();
    private final Map<String, CommandFactory> mFactories = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mBackground = Executors.newCachedThreadPool();
    /**
     * Held weakly so a finished activity can be collected; it starts empty, so commands see an
     * empty Optional until setActivity runs.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public WebPluginManager(Application application, WebView webView) {
        mApplication = application;
        mWebView = webView;
        // A WebView exposes an added interface only to pages loaded afterwards, so this must run
        // before the page loads.
        mWebView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Initializes each plugin once and keeps its command factory under its id.
     */
    public void register(List<Plugin> plugins) {
        if (plugins == null) {
            return;
        }
        for (Plugin plugin : plugins) {
            // A plugin id already present is skipped, so repeating register neither initializes a
            // plugin twice nor replaces its first factory.
            if (mFactories.containsKey(plugin.getId())) {
                continue;
            }
            plugin.initialize(new PluginComponentContainer(mApplication));
            mFactories.put(plugin.getId(), plugin.createCommandFactory());
        }
    }

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Runs one plugin call, a JSON text {pluginId, commandId, params, callbackId}. Main thread.
     */
    public void dispatch(String message) {
        final PluginCall call;
        try {
            call = mGson.fromJson(message, PluginCall.class);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, "Unreadable plugin call: " + message);
            return;
        }
        if (call == null) {
            return;
        }
        // Created before the lookups so that a plugin-not-found or command-not-found error still
        // reaches the page under the caller's callback id.
        final Answer answer = new Answer(call.callbackId);
        CommandFactory factory = mFactories.get(call.pluginId);
        if (factory == null) {
            answer.sendError(Errors.ErrorPluginNotFound);
            return;
        }
        AbstractCommand<?> command = factory.create(call.commandId);
        if (command == null) {
            answer.sendError(Errors.ErrorCommandNotFound);
            return;
        }
        // The activity is passed as a supplier that is read when called, so a command sees
        // whichever activity setActivity last set, or an empty Optional once it is collected.
        command.setUp(mApplication, () -> Optional.ofNullable(mActivity.get()), mGson);
        // Must be set before run, because a command executed on the main thread may answer while
        // execute is still running.
        answer.mContinuous = command.isContinuous();
        run(command, call.params, answer);
    }

    private <T> void run(final AbstractCommand<T> command, JsonElement json, final Answer answer) {
        final T params;
        if (command.getParamsClass() == Void.class) {
            params = null;
        } else {
            try {
                // Params sent as a JSON string are parsed a second time, so the string "{\"a\":1}"
                // becomes the object {"a":1}.
                if (json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                    json = JsonParser.parseString(json.getAsString());
                }
                params = mGson.fromJson(json, command.getParamsClass());
            } catch (RuntimeException e) {
                answer.sendError(Errors.ErrorMalformedParam);
                return;
            }
            // Absent params give null from Gson and fail here, the same as params that isValid
            // rejects.
            if (params == null || !command.isValid(params)) {
                answer.sendError(Errors.ErrorMalformedParam);
                return;
            }
        }
        // A runtime failure in execute is logged and answered with ErrorDefault; if the command
        // has already answered, Answer drops this error unless the command is continuous.
        Runnable execution = () -> {
            try {
                command.execute(params, answer);
            } catch (RuntimeException e) {
                Log.e(TAG, "Command failed", e);
                answer.sendError(Errors.ErrorDefault);
            }
        };
        // Background-mode commands run on the pool; all others run at once on the calling thread.
        if (command.getMode() == AbstractCommand.MODE_BACKGROUND) {
            mBackground.execute(execution);
        } else {
            execution.run();
        }
    }

    private static final class PluginCall {
        String pluginId;
        String commandId;
        JsonElement params;
        String callbackId;
    }

    private final class Bridge {
        @JavascriptInterface
        public void postMessage(final String message) {
            // JavaScript interface methods are called on a WebView background thread, so the
            // message is posted to the main thread before dispatch.
            mMainHandler.post(() -> dispatch(message));
        }
    }

    /**
     * The callback of one call: only its first answer reaches the page, unless the command is
     * continuous.
     */
    private final class Answer implements CommandCallback {

        private final String mCallbackId;
        private final AtomicBoolean mAnswered = new AtomicBoolean();
        private boolean mContinuous;

        Answer(String callbackId) {
            mCallbackId = callbackId;
        }

        @Override
        public void sendEvent() {
            send("event", null);
        }

        @Override
        public void sendEvent(String event) {
            send("event", event == null ? null : mGson.toJsonTree(event));
        }

        @Override
        public void sendEvent(JSONObject event) {
            // The org.json value is reparsed into a Gson tree, so every answer is built and
            // serialized the same way.
            send("event", event == null ? null : JsonParser.parseString(event.toString()));
        }

        @Override
        public void sendEvent(JSONArray event) {
            send("event", event == null ? null : JsonParser.parseString(event.toString()));
        }

        @Override
        public void sendError(ErrorMessage error) {
            sendError(error.getCode(), error.getMessage());
        }

        @Override
        public void sendError(String error) {
            sendError(Errors.ErrorDefault.getCode(), error);
        }

        @Override
        public void sendError(JSONObject error) {
            send("error", JsonParser.parseString(error.toString()));
        }

        private void sendError(int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            send("error", error);
        }

        private void send(String key, JsonElement payload) {
            // getAndSet marks the call as answered; any later answer passes only for a continuous
            // command, so a one-shot command that sends an event and then throws never delivers
            // its ErrorDefault.
            if (mAnswered.getAndSet(true) && !mContinuous) {
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("callbackId", mCallbackId);
            answer.add(key, payload == null ? com.google.gson.JsonNull.INSTANCE : payload);
            // For callback id 7 and the event done, the script is
            // window.postMessage({"callbackId":"7","event":"done"}, '*');
            final String script = String.format(JS_ANSWER, mGson.toJson(answer));
            // WebView calls belong on the main thread, so answers sent from pool threads are
            // posted there.
            mMainHandler.post(() -> mWebView.evaluateJavascript(script, null));
        }
    }
}
