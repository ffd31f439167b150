/*
 * Holds five encoders under the fixed ids 0 to 4, plus the ordered list of active ids, which
 * starts as 0, 1, 2, 3. setActiveIds replaces that list after validation, and getEncoder only
 * hands out encoders whose id is active. getEncoderId maps a rank in the list to an id, and
 * getFirstId returns rank 0. All of this state is static and shared by every caller.
 */
package com.cyvevex.message.client.obfuscated;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public final class EncoderRegistry {

    private static final SortedMap<Integer, MessageEncoder> encoders;
    private static final int lastIndex;
    private static List<Integer> activeIds;
    
    /**
     * Ids are taken in order, with -1 marking an unused slot, and used slots must come first.
     * Scanning from the last slot back, blankFlag turns on at the first used slot, so a -1 before
     * a used one throws -4866. For example, (1, -1, 3, -1) fails at the second slot, while (2, 0,
     * -1, -1) yields [2, 0].
     */
    public static void setActiveIds(int first, int second, int third, int fourth) throws SecureMessagingSDKException {
        int[] ids = new int[] {first, second, third, fourth};
        boolean blankFlag = false;

        for (int i = ids.length - 1; i >= 0; i--) {
            int id = ids[i];
            boolean blank = id == -1;

            if (blankFlag && blank) {
                throw new SecureMessagingSDKException(-4866);
            }

            if (isOutOfRange(id, -1, lastIndex)) {
                throw new SecureMessagingSDKException(-4820);
            }

            if (!blank) {
                blankFlag = true;
            }
        }

        // Four -1 values throw -4867, so together with the gap rule the active list is never empty
        // and getFirstId always has a rank 0.
        if (!blankFlag) {
            throw new SecureMessagingSDKException(-4867);
        }

        List<Integer> validIds = new LinkedList<Integer>();

        for (Integer id : ids) {
            if (id == -1) {
                break;
            }

            validIds.add(id);
        }

        activeIds = validIds;
    }
    
    public static MessageEncoder getEncoder(int index) throws SecureMessagingSDKException {
        if (!activeIds.contains(index)) {
            throw new SecureMessagingSDKException(-4820);
        }

        return encoders.get(index);
    }

    public static int getEncoderId(int rank) throws SecureMessagingSDKException {
        if (isOutOfRange(rank, 0, activeIds.size() - 1)) {
            throw new SecureMessagingSDKException(-4820);
        }

        return activeIds.get(rank);
    }

    public static int getFirstId() {
        return activeIds.get(0);
    }

    private static boolean isOutOfRange(int value, int min, int max) {
        return value < min || value > max;
    }

    static {
        SortedMap<Integer, MessageEncoder> encoderMap = new TreeMap<Integer, MessageEncoder>();
        encoderMap.put(Integer.valueOf(0), new LenientMessageEncoder());
        encoderMap.put(Integer.valueOf(1), new SecondaryMessageEncoder());
        encoderMap.put(Integer.valueOf(2), new DefaultMessageEncoder());
        encoderMap.put(Integer.valueOf(3), new CyrillicMessageEncoder());
        encoderMap.put(Integer.valueOf(4), new TertiaryMessageEncoder());

        encoders = encoderMap;
        // With five encoders this is 4, the highest id setActiveIds accepts.
        lastIndex = encoders.size() - 1;
        activeIds = Arrays.asList(new Integer[] { Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3) });
    }
    
}
