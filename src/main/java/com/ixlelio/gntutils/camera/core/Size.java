/*
 * Immutable width and height pair used for camera sizes; sorted sets order it by area, while
 * equals and hashCode go by its exact dimensions.
 */
package com.ixlelio.gntutils.camera.core;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class Size implements Comparable<Size> {
    private static final String TAG = "g";

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public int compareTo(@NonNull Size another) {
        // Orders by pixel area, so different shapes with equal area, such as 4x1 and 2x2, compare
        // as 0 and a TreeSet keeps only one of them.
        return this.mWidth * this.mHeight - another.mWidth * another.mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o instanceof Size) {
            Size size = (Size) o;
            return mWidth == size.mWidth && mHeight == size.mHeight;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Rotates the width by 16 bits before the XOR with the height, so 640x480 and 480x640 hash
        // differently.
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
