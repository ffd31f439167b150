/*
 * Named message stream with optional conversion and persistence hooks. Each channel owns one
 * RxRelay of PubSubMessage, chosen by Type. It also carries adapters that turn an Android Bundle
 * into the native value T and turn T into a web-facing object. The save and restore executors and
 * the autoClean and saveOnDestroy flags are only stored and exposed here for other code to use.
 * cloneWithName copies this configuration under a new name with a fresh relay.
 */
package com.rensatec.cellscore.channel.model;

import android.os.Bundle;

import com.rensatec.cellscore.pubsub.PubSubMessage;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.ReplayRelay;

public class Channel<T> {

    //region Fields
    private Relay<PubSubMessage> mSubject;
    /**
     * Also used as the topic of the seed message of a BEHAVIOR relay, so every constructor assigns
     * it before calling createSubject.
     */
    private String mName;
    private BundleAdapter<T> mBundleAdapter;
    private ObjectAdapter<T> mObjectAdapter;
    private T mDefaultValue;
    private SaveExecutor<T> mSaveExecutor;
    private RestoreExecutor<T> mRestoreExecutor;
    private boolean mAutoClean;
    private boolean mSaveOnDestroy;
    //endregion

    //region Constructors
    public Channel<T> cloneWithName(String name) {
        // The clone keeps the type parameter and all adapters and flags, but receives a new relay.
        return new Channel<T>(this, name);
    }

    public Channel(Channel<T> channel, String name) {
        mName = name;
        mBundleAdapter = channel.mBundleAdapter;
        mObjectAdapter = channel.mObjectAdapter;
        // Always a new replay relay of size one, whatever type the source used, so the clone
        // shares no messages with the source.
        mSubject = createSubject(Channel.Type.REPLAY);
        mDefaultValue = channel.mDefaultValue;
        mSaveExecutor = channel.mSaveExecutor;
        mRestoreExecutor = channel.mRestoreExecutor;
        mAutoClean = channel.mAutoClean;
        mSaveOnDestroy = channel.mSaveOnDestroy;
    }

    public Channel(String name) {
        mName = name;
        // Adapters, executors and the default value stay null, so the Bundle conversion yields
        // null and web conversion passes content through.
        mSubject = createSubject(Channel.Type.REPLAY);
    }

    public Channel(String name, Type type) {
        mName = name;
        mSubject = createSubject(type);
    }

    public Channel(String name, BundleAdapter<T> bundleAdapter, ObjectAdapter<T> objectAdapter, Type type, T defaultValue) {
        mName = name;
        mBundleAdapter = bundleAdapter;
        mObjectAdapter = objectAdapter;
        // The default value must be set before a behavior subject is created from it
        mDefaultValue = defaultValue;
        mSubject = createSubject(type);
    }
    //endregion

    //region Getters and setters
    private Relay<PubSubMessage> createSubject(Type type) {
        // A null type makes the switch throw a NullPointerException before any relay is created.
        switch (type) {
            case SUBJECT:
                // Subscribers receive only messages sent after they subscribe.
                return PublishRelay.create();
            case REPLAY:
                // Keeps only the newest message and replays it to each new subscriber.
                return ReplayRelay.createWithSize(1);
            case BEHAVIOR:
            default:
                // Starts with a message carrying this channel's name and default value, which is
                // null when none was given, so each subscriber receives a value at once.
                return BehaviorRelay.createDefault(new PubSubMessage<>(mName, mDefaultValue));
        }
    }

    public String getName() {
        return mName;
    }

    public Relay<PubSubMessage> getSubject() {
        return mSubject;
    }

    public void setSaveExecutor(SaveExecutor<T> saveExecutor) {
        mSaveExecutor = saveExecutor;
    }

    public void setRestoreExecutor(RestoreExecutor<T> restoreExecutor) {
        mRestoreExecutor = restoreExecutor;
    }

    public boolean isAutoClean() {
        return mAutoClean;
    }

    public void setAutoClean(boolean autoClean) {
        mAutoClean = autoClean;
    }

    public void setSaveOnDestroy(boolean saveOrDestroy) {
        mSaveOnDestroy = saveOrDestroy;
    }

    public boolean isSaveOnDestroy() {
        return mSaveOnDestroy;
    }

    public void setBundleAdapter(BundleAdapter<T> bundleAdapter) {
        mBundleAdapter = bundleAdapter;
    }

    public void setMapAdapter(ObjectAdapter<T> objectAdapter) {
        mObjectAdapter = objectAdapter;
    }

    public T transformContentToNativeObject(Bundle bundle) {
        // Without a bundle adapter, every bundle maps to null.
        return mBundleAdapter == null ? null : mBundleAdapter.transform(bundle);
    }

    public Object transformContentToWebObject(T content) {
        // Without an object adapter, the content is returned unchanged as the web object.
        return mObjectAdapter != null ? mObjectAdapter.transform(content) : content;
    }

    public T getDefaultValue() {
        return mDefaultValue;
    }

    public SaveExecutor getSaveValue() {
        return mSaveExecutor;
    }

    public RestoreExecutor<T> getRestoreValue() {
        return mRestoreExecutor;
    }
    //endregion

    //region Others
    @Override
    public String toString() {
        // Only the name and autoClean flag are shown, for example "Channel:login autoClean:true".
        return "Channel:" + mName + " autoClean:" + mAutoClean;
    }
    //endregion

    //region Enums
    public enum Type {
        SUBJECT, REPLAY, BEHAVIOR
    }
    //endregion

    //region Interfaces
    public interface BundleAdapter<T> {
        T transform(Bundle content);
    }

    public interface ObjectAdapter<T> {
        Object transform(T content);
    }

    public interface SaveExecutor<T> {
        void onSave(Bundle bundle, T content);
    }

    public interface RestoreExecutor<T> {
        T onRestore(Bundle bundle);
    }
    //endregion
}
