// Stand-in for Google Play services vision's Barcode (not in the build): only the members this
// program calls. Format and value-format numbers are those of the vision API.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {

    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODABAR = 8;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;

    public String rawValue;
    /** What the value holds: 1 contact, 2 e-mail, 3 ISBN, 4 phone, 5 product, 6 SMS, 7 text, 8 URL, 9 Wi-Fi, 10 geo, 11 calendar event. */
    public int valueFormat;
    public Point[] cornerPoints;

    /** The smallest box around the corner points. */
    public Rect getBoundingBox() {
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (Point point : cornerPoints) {
            box.left = Math.min(box.left, point.x);
            box.top = Math.min(box.top, point.y);
            box.right = Math.max(box.right, point.x);
            box.bottom = Math.max(box.bottom, point.y);
        }
        return cornerPoints.length == 0 ? new Rect() : box;
    }
}
