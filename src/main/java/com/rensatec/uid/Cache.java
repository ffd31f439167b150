/*
 * Holds one value in memory and stops returning it after a fixed number of reads or a fixed time
 * since the last refresh.
 */
package com.rensatec.uid;

public class Cache<T> {

    private static final int MAX_COUNT = 20;
    private static final long MAX_TIME = 300000L;

    private T mValue;
    private int mCount;
    private long mLastRefresh;

    public Cache() {
        mCount = 0;
    }

    public void refresh(T data) {

        mValue = data;
        mCount = 0;
        mLastRefresh = System.currentTimeMillis();
    }

    public T getValue() {

        // The count rises before the check, so after a refresh reads 1 to 19 return the value and
        // the 20th returns null.
        mCount++;
        return isExpired() ?  null : mValue;
    }


    private boolean isExpired() {

        long currentTime = System.currentTimeMillis();
        return mCount >= MAX_COUNT || (currentTime - mLastRefresh >= MAX_TIME);
    }

}
