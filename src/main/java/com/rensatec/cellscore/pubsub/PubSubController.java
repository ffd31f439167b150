/*
 * Routes messages between named channels held in a map, and keeps values that arrive before a
 * channel exists or that must survive a recreated screen. Every message goes through
 * sendMessageToChannel, which can mirror it to the WebController and then pushes it into the
 * channel's subject, and subscribe exposes that subject to reactions. Raw values for unknown names
 * wait in mUnusedChannels, and restored snapshots for unknown names wait in mRestoreChannels.
 * createChannelIfNeeded replays both when the name is registered. saveState and restoreState carry
 * each saveable channel's last value through a Bundle, and mChannelsState caches the snapshot
 * between saves.
 */
package com.rensatec.cellscore.pubsub;

import android.os.Bundle;
import android.util.Log;

import com.rensatec.androidtoolkit.utils.Tracer;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.channel.model.Channel;
import com.rensatec.cellscore.channel.model.ChannelStore;
import com.rensatec.cellscore.component.EmptyMessage;
import com.rensatec.cellscore.component.ErrorMessage;
import com.rensatec.cellscore.helper.BundleHelper;
import com.rensatec.cellscore.helper.RxHelper;
import com.rensatec.cellscore.web.WebController;
import com.rensatec.cellscore.web.model.channel.WebChannel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PubSubController {

    /**
     * Bundle key under which the list of ChannelStore entries is written and read back.
     */
    private static final String CHANNELS = "com.rensatec.cells.PubSubController.CHANNELS";
    private static final String TAG = "PubSubController";

    private final Map<String, Channel<?>> mChannels = new HashMap<>(); //ChannelName, Channel
    /**
     * Filled by restoreState for names not yet registered; createChannelIfNeeded removes the entry
     * when it registers that name.
     */
    private final Map<String, ChannelStore> mRestoreChannels = new HashMap<>(); //ChannelName, ChannelStore pending to restore
    /**
     * Keeps only the latest raw Bundle per name, since a second sendRawMessageToChannel to the
     * same missing channel replaces the first.
     */
    private final Map<String, Bundle> mUnusedChannels = new HashMap<>(); //ChannelName, Value

    /**
     * Snapshot reused by saveState; null means it has to be rebuilt from the channels' current
     * values.
     */
    private ArrayList<ChannelStore> mChannelsState;

    /**
     * Registration is first-wins: a later Channel with an already known name is ignored, and no
     * parked state is replayed for it.
     */
    public void createChannelIfNeeded(final Channel channel) {
        String channelName = channel.getName();
        if (!mChannels.containsKey(channelName)) {
            mChannels.put(channelName, channel);
            //if is pending to restore
            ChannelStore store = mRestoreChannels.remove(channelName);
            if (store != null) {
                restoreChannel(store, channel);
            }
            // A parked raw value is delivered after any restored value, so when both exist the raw
            // value is the newer message on the channel.
            Bundle bundle = mUnusedChannels.remove(channelName);
            if (bundle != null) {
                recoverChannel(channel, bundle);
            }
        }
    }

    /**
     * The channel may convert the Bundle into its native type; when that returns null the Bundle
     * itself becomes the payload. This path never mirrors to the web.
     */
    public void sendRawMessageToChannel(String channelName, Bundle value) {
        Object content = value;
        //Try to get channel
        final Channel<?> channel = getChannel(channelName);
        //If Channel doesn't exist then save value for in case
        if (channel == null) {
            mUnusedChannels.put(channelName, value);
            return;
        }
        Object newContent = channel.transformContentToNativeObject(value);
        if (newContent != null) {
            content = newContent;
        }
        PubSubMessage pubSubMessage = new PubSubMessage(channelName, content);
        sendMessageToChannel(pubSubMessage, false);
    }

    /**
     * Web mirroring happens before local delivery, and only when requested and the channel is a
     * WebChannel; the WebController is fetched from ComponentManager on each such call.
     */
    public void sendMessageToChannel(PubSubMessage pubSubMessage, boolean sendToWeb) {
        Channel<?> channel = getChannel(pubSubMessage.getChannelName());
        if (channel == null) {
            Log.w(TAG, "Channel [" + pubSubMessage.getChannelName() + "] doesn't exist");
            return;
        }
        if (sendToWeb && channel instanceof WebChannel) {
            WebController webController = (WebController) ComponentManager.get("component-id-cells-web-controller");
            webController.sendMessageToWeb(channel, pubSubMessage);
        }
        channel.getSubject().accept(pubSubMessage);
        // Any message invalidates the cached saved state, except an ErrorMessage on a channel
        // without a RestoreExecutor, so the next saveState rebuilds the snapshot from the current
        // channel values.
        if ((channel.getRestoreValue() != null && !(pubSubMessage instanceof EmptyMessage)) || !(pubSubMessage instanceof ErrorMessage)) {
            mChannelsState = null;
        }
    }

    public void cleanChannel(String channelName) {
        cleanChannel(channelName, true);
    }

    /**
     * Cleaning sends an EmptyMessage instead of removing anything; subscribe filters these out so
     * reactions stay silent, and saveState skips a channel whose latest message is empty.
     */
    public void cleanChannel(String channelName, boolean sendToWeb) {
        EmptyMessage pubSubMessage = new EmptyMessage(channelName);
        sendMessageToChannel(pubSubMessage, sendToWeb);
    }

    /**
     * Pending restores in mRestoreChannels survive this; only the parked raw values are dropped.
     */
    public void cleanAllChannels(boolean sendToWeb) {
        Collection<Channel<?>> channels = mChannels.values();
        for (Channel<?> channel : channels) {
            cleanChannel(channel.getName(), sendToWeb);
        }
        mUnusedChannels.clear();
    }

    /**
     * An unknown channel yields EmptyDisposable, so callers can add the result to a composite
     * without a null check.
     */
    public Disposable subscribe(String channel, long delayInMilli, Observable<Boolean> trigger, Consumer<PubSubMessage> onNext) {
        final Channel<?> chan = getChannel(channel);
        if (chan == null) {
            Log.w(TAG, "Channel [" + channel + "] doesn't exist");
            return EmptyDisposable.INSTANCE;
        }
        Observable<PubSubMessage> subscribe = chan.getSubject()
                .filter(pubSubMessage -> !(pubSubMessage instanceof EmptyMessage));
        // RxJava's delay emits on the computation scheduler by default, so results are moved back
        // to the Android main thread; with no delay, onNext runs on whichever thread sent the
        // message.
        if (delayInMilli > 0) {
            subscribe = subscribe.delay(delayInMilli, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        // Nothing subscribes to the subject until trigger emits, which lets a caller wire many
        // reactions and start them together.
        return subscribe.delaySubscription(trigger)
                .subscribe(onNext);
    }

    /**
     * A cached list is written unchanged; otherwise a new one is built and kept as the cache.
     */
    public void saveState(Bundle bundle) {
        if (mChannelsState != null) {
            bundle.putParcelableArrayList(CHANNELS, mChannelsState);
        } else {
            mChannelsState = new ArrayList<>();

            final Set<Map.Entry<String, Channel<?>>> entries = mChannels.entrySet();
            for (Map.Entry<String, Channel<?>> entry : entries) {
                final Channel<?> channel = entry.getValue();
                if (!channel.isSaveOnDestroy()) {
                    continue;
                }
                //Get last value of channel
                PubSubMessage subjectBuffer = RxHelper.getSubjectBuffer(channel.getSubject());
                // Channels whose latest message is missing, empty or an error are left out of the
                // snapshot.
                if (!(subjectBuffer instanceof EmptyMessage) && !(subjectBuffer instanceof ErrorMessage) && subjectBuffer != null) {
                    //Store channel
                    Bundle value = new Bundle();
                    Channel.SaveExecutor saveExecutor = channel.getSaveValue();
                    final Object payload = subjectBuffer.getPayload();

                    // BundleHelper is tried first, and the SaveExecutor only handles payloads it
                    // could not store; if neither stores anything, an empty Bundle is still saved
                    // for the channel.
                    boolean result = BundleHelper.addToBundleIfPossible(value, payload);
                    if (!result && saveExecutor != null) {
                        saveExecutor.onSave(value, payload);
                    }
                    mChannelsState.add(new ChannelStore(channel.getName(), value));
                }
            }
            bundle.putParcelableArrayList(CHANNELS, mChannelsState);
        }
    }

    /**
     * A Bundle without the key is ignored. Registered channels are restored at once, and the rest
     * wait for createChannelIfNeeded.
     */
    public void restoreState(Bundle bundle) {
        ArrayList<ChannelStore> store = bundle.getParcelableArrayList(CHANNELS);
        if (store == null) {
            return;
        }
        for (ChannelStore channelStore : store) {
            String name = channelStore.getName();
            final Channel<?> channel = mChannels.get(name);
            if (channel != null) {
                restoreChannel(channelStore, channel);
            } else {
                mRestoreChannels.put(channelStore.getName(), channelStore);
            }
        }
    }

    /**
     * Returns the live map, so changes made through it affect routing.
     */
    public Map<String, Channel<?>> getChannels() {
        return mChannels;
    }

    /**
     * Without a RestoreExecutor the store is dropped with a warning; when called from
     * createChannelIfNeeded it has already left mRestoreChannels, so it is not retried.
     */
    private void restoreChannel(ChannelStore store, Channel<?> channel) {
        final Channel.RestoreExecutor<?> restoreValue = channel.getRestoreValue();
        if (restoreValue == null) {
            Tracer.w("Channel[" + channel.getName() + "] restore adapter not found");
            return;
        }
        //Try to restore value
        Bundle payload = store.getPayload();
        // A value BundleHelper can read back directly wins; onRestore runs only when that yields
        // null.
        Object value = BundleHelper.tryGetValue(payload);
        if (value == null) {
            value = restoreValue.onRestore(payload);
        }
        sendMessageToChannel(new PubSubMessage<>(channel.getName(), value), false);
    }

    /**
     * Applies the same convert-or-keep-Bundle rule as sendRawMessageToChannel to a parked raw
     * value.
     */
    private void recoverChannel(Channel<?> channel, Bundle bundle) {
        Object content = bundle;
        Object newContent = channel.transformContentToNativeObject(bundle);
        if (newContent != null) {
            content = newContent;
        }
        PubSubMessage pubSubMessage = new PubSubMessage(channel.getName(), content);
        sendMessageToChannel(pubSubMessage, false);
    }

    public Channel<?> getChannel(String channelName) {
        return mChannels.get(channelName);
    }

    /**
     * Only unregisters the name; parked raw or restore entries for it stay and are replayed if the
     * name is registered again.
     */
    public void removeChannel(String channelName) {
        mChannels.remove(channelName);
    }
}
