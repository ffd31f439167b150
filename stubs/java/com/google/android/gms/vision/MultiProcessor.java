// Stand-in for Google Play services vision's MultiProcessor (not in the build): only its Factory,
// which the program implements to make one tracker per new item.
package com.google.android.gms.vision;

public final class MultiProcessor<T> {

    private MultiProcessor() {
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }
}
