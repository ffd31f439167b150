// Stand-in for Google Play services vision's Frame (not in the build): only the members this
// program calls. A frame holds either a bitmap or NV21 image data, whose first width * height
// bytes are the grey image.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {

    private Bitmap bitmap;
    private ByteBuffer data;
    private int width;
    private int height;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The luminance plane of NV21 data, or null for a bitmap frame. */
    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.data = null;
            if (bitmap != null) {
                frame.width = bitmap.getWidth();
                frame.height = bitmap.getHeight();
            }
            return this;
        }

        /** Only ImageFormat.NV21 (and the grey-only formats it starts with) is read. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.data = data;
            frame.bitmap = null;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
