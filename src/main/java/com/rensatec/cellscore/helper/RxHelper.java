package com.rensatec.cellscore.helper;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.ReplayRelay;

/**
 * Class RxHelper.
 *
 */
public class RxHelper {

    /**
     * Get the last emitted value from a BehaviorRelay or ReplayRelay. In case of
     * passing another type of Relay ignores it and return null.
     *
     * @param relay The relay to get the last emitted value for.
     * @param <T>   The generic type for the input relay.
     * @return The last emitted value for the given relay.
     */
    public static <T> T getSubjectBuffer(Relay<T> relay) {
        // Only these two relay types keep a last value to read; any other Relay, such as
        // PublishRelay, returns null, which is also what an empty buffer gives.
        if (relay instanceof ReplayRelay) {
            return ((ReplayRelay<T>) relay).getValue();
        } else if (relay instanceof BehaviorRelay) {
            return ((BehaviorRelay<T>) relay).getValue();
        }

        return null;
    }

    private RxHelper() {}
}
