package com.ixlelio.gntutils.camera.core;

/**
 * A width to height ratio kept in lowest terms, so 16:9 and 1920:1080 are the same ratio.
 */
public class AspectRatio {
    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        return new AspectRatio(x / gcd, y / gcd);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    // True when the size reduces to this ratio: 1920x1080 matches 16:9, 1440x1080 does not.
    public boolean matches(Size size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        return mX == size.getWidth() / gcd && mY == size.getHeight() / gcd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) o;
            return mX == ratio.mX && mY == ratio.mY;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same rotation as Size.hashCode, so 4:3 and 3:4 hash apart.
        return mY ^ ((mX << (Integer.SIZE / 2)) | (mX >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }
}
