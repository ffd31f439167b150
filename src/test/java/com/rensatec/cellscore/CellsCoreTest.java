/*
 * Exercises page reactions of the cells core end to end. An action published on a page runs its
 * configured reactions, web navigation and channel writes reach the web container as postMessage
 * scripts, and a permission can gate a reaction. It also covers a channel value surviving a
 * parcelled save and restore, a tagged plain activity getting its page, and route JSON whose
 * global reference sets a component property. The RecordingWebView shadow collects the scripts
 * sent to the page in SENT, which start() clears so each test reads only its own messages.
 */
package com.rensatec.cellscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.rensatec.GEMA.RecordingWebView;
import com.rensatec.cells.component.kit.common.ReactiveComponent;
import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cellscore.app.AppLifecycle;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.app.Reactor;
import com.rensatec.cellscore.pubsub.PubSubController;
import com.rensatec.cellscore.reactor.PageReaction;
import com.rensatec.cellscore.reactor.PageReactionManager;
import com.rensatec.cellscore.trace.TrackerController;
import com.rensatec.cellscore.web.activity.WebViewActivity;
import com.rensatec.cellscore.web.deserializer.model.RouteReaderConfig;
import com.rensatec.cellscore.web.model.channel.WebChannel;
import com.rensatec.cellscore.web.reader.RouteReader;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Reactions, channels and route JSON of the cells core, answering through the app's web controller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CellsCoreTest {
    /**
     * The one action every test page reacts to, published under the name tap.
     */
    private static final ActionSpec<String> TAP = new ActionSpec<>("tap");
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;

    /** A page whose configure() is given by the test. */
    static class Page extends PageReaction {
        /**
         * Runs the test's configuration when the page calls configure(), so each test can build
         * its reaction graph inline.
         */
        private final Consumer<Page> mConfig;
        Page(Consumer<Page> config) { mConfig = config; }
        @Override protected void configure() { mConfig.accept(this); }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecordingWebView.SENT.clear();
    }

    /**
     * Builds and creates a page bound to the test activity, with its page id set to the activity's
     * hashCode. Route files are read from the assets of the given context, which lets a test
     * supply its own asset archive. Both the tag and the activity key are detail, the same name as
     * the route file the route test writes.
     */
    private Page page(Context assets, PubSubController pubSub, Consumer<Page> config) {
        Page page = new Page(config);
        page.init(pubSub, new RouteReader(assets, new RouteReaderConfig()), new TrackerController(false, null));
        page.setPageId(activity.hashCode());
        page.setTag("detail");
        page.setActivity("detail", activity);
        page.create(activity);
        return page;
    }

    /** What the page gets from a javascript:window.postMessage('<json>', ...) URL once the WebView has decoded it. */
    private static String pageMessage(String url) {
        // Decodes the URL and takes the text between the first (' and the last ',' as the quoted
        // JSON literal; the URL must contain both markers, or substring throws. Each backslash is
        // dropped and the next character is kept as it is, so \" becomes " and \\ becomes \.
        String js = Uri.decode(url);
        String literal = js.substring(js.indexOf("('") + 2, js.lastIndexOf("','"));
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            json.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return json.toString();
    }

    @Test
    public void webNavigationOpensTheWebContainerAndSendsTheNav() {
        // The button's tap is expected to start WebViewActivity and post a nav event to the page,
        // whose params are the value published with the action.
        Page page = page(app, new PubSubController(), p -> p.when("button").doAction(TAP).then().doWebNavigation("detail"));
        page.publishAction("button", "tap", "from-button");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // On failure the message lists every recorded script, but only the last one sent is
        // compared.
        assertTrue(String.join("\n", RecordingWebView.SENT),
                pageMessage(RecordingWebView.SENT.get(RecordingWebView.SENT.size() - 1))
                        .equals("{\"eventName\":\"nav\",\"data\":{\"page\":\"detail\",\"params\":\"from-button\"}}"));
    }

    @Test
    public void permissionGatedReactionRunsAfterAGrantAndNotAfterADenial() {
        // The camera permission starts denied, so the reaction has to ask for it before it can
        // run.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        List<String> ran = new ArrayList<>();
        Page page = page(app, new PubSubController(), p -> p.when("button").doAction(TAP).then()
                .withPermissions(Manifest.permission.CAMERA).in("camera", Object.class).doReaction((c, v) -> ran.add(v)));
        // First round: the request is answered with a denial and the reaction does not run. Second
        // round: a grant lets through only the value published with it, granted.
        page.publishAction("button", "tap", "denied");
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(Collections.emptyList(), ran);
        page.publishAction("button", "tap", "granted");
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(Collections.singletonList("granted"), ran);
    }

    /**
     * Drains the main looper so the permission request gets made, then delivers the result to the
     * activity's newest fragment, taken to be the one asking, with request code 0. It drains the
     * looper again so any work posted on the result runs before the caller asserts.
     */
    private void answerPermission(int result) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> asking = activity.getSupportFragmentManager().getFragments();
        asking.get(asking.size() - 1).onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh channel definition on each call. With save-on-destroy set, the value can be
     * kept in saved state, and the restore executor reads it back from the bundle's value key. The
     * same definition is used before the save and after the restore, so both sides agree on the
     * name ch_offer.
     */
    private static WebChannel<String> offers() {
        WebChannel<String> channel = new WebChannel<>("ch_offer");
        channel.setSaveOnDestroy(true);
        channel.setRestoreExecutor(bundle -> bundle.getString("value"));
        return channel;
    }

    @Test
    public void webChannelWrittenNativelyReachesThePageAndSurvivesSaveAndRestore() {
        // The value mixes quotes, a newline, a percent sign and backslashes, so it has to be
        // escaped correctly for JSON, a JavaScript string literal and a URL to arrive unchanged.
        String value = "say \"hi\"\n100%41 \\o/ 'x'";
        PubSubController pubSub = new PubSubController();
        Page page = page(app, pubSub, p -> p.writeOn(offers()).when("card").doAction(TAP));
        page.publishAction("card", "tap", value);
        // The page is expected to receive the channel write as data.channels[0].value.
        String sent = pageMessage(RecordingWebView.SENT.get(RecordingWebView.SENT.size() - 1));
        assertEquals(value, JsonParser.parseString(sent).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("channels").get(0).getAsJsonObject().get("value").getAsString());

        // Writes the saved state into a Parcel and reads it back, as a process restart would, so
        // only parcelable content survives. The class loader is set on the restored bundle before
        // any value is read from it.
        Bundle state = new Bundle();
        pubSub.saveState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(getClass().getClassLoader());
        // A new controller restores the state and the channel is created again; a subscription on
        // ch_offer must then get the saved value exactly once.
        PubSubController afterRestart = new PubSubController();
        afterRestart.restoreState(restored);
        afterRestart.createChannelIfNeeded(offers());
        List<Object> got = new ArrayList<>();
        afterRestart.subscribe("ch_offer", 0, Observable.just(true), message -> got.add(message.getPayload()));
        assertEquals(Collections.singletonList(value), got);
    }

    /**
     * A component with id banner whose title property handler casts the incoming value to String
     * and stores it; the route test reads title back.
     */
    static class Banner extends ReactiveComponent {
        String title;
        Banner() { newProperty("title", value -> title = (String) value); }
        @Override public String getId() { return "banner"; }
    }

    @Test
    public void plainTaggedActivityGetsItsPageReaction() {
        // Registers the plain Activity class in the shadow package manager with cells-tag metadata
        // set to plain, so the tag can be found when that activity is created.
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = Activity.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString("cells-tag", "plain");
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        PageReactionManager pages = new PageReactionManager();
        pages.add("plain", () -> new Page(p -> { }));
        // Building AppLifecycle hooks it into the app. The finally block removes it as a Reactor
        // publisher and unregisters its lifecycle callbacks, so it does not reach later tests.
        AppLifecycle lifecycle = new AppLifecycle.Builder().app(app).reactionManager(pages).create();
        try {
            Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
            // Creating a plain activity is expected to register that activity in ComponentManager
            // under its hashCode and the tag plain.
            assertEquals(plain, ComponentManager.get(plain.hashCode(), "plain"));
        } finally {
            Reactor.removePublisher(lifecycle);
            app.unregisterActivityLifecycleCallbacks(lifecycle);
        }
    }

    @Test
    public void routeJsonGlobalReferenceSetsTheComponentProperty() throws Exception {
        // Writes an archive with two assets under assets/routes: detail.json, matching the page
        // tag, and global.json holding the referenced text. The property value
        // @global/texts/welcome is expected to resolve through global.json's texts.welcome to
        // Hello.
        File apk = new File(app.getCacheDir(), "routes.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/routes/detail.json"));
            zip.write("{\"components\":[{\"tag\":\"banner\",\"type\":\"DATA\",\"properties\":{\"title\":\"@global/texts/welcome\"}}]}".getBytes());
            zip.putNextEntry(new ZipEntry("assets/routes/global.json"));
            zip.write("{\"texts\":{\"welcome\":\"Hello\"}}".getBytes());
        }
        // An AssetManager over just that archive, served by a ContextWrapper, takes the place of
        // the app's assets for the route reader.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Banner banner = new Banner();
        // The banner is registered before the page is built, because the assertion right after
        // page() expects its title to be set already.
        ComponentManager.add("banner", banner);
        page(new ContextWrapper(app) {
            @Override public AssetManager getAssets() { return assets; }
        }, new PubSubController(), p -> { });
        assertEquals("Hello", banner.title);
    }
}
