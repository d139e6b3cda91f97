/*
 * Groups sizes by aspect ratio, with each key holding the matching sizes in a set ordered by area.
 * add files a size under the first existing ratio whose matches accepts it, or else creates a new
 * ratio from the size's width and height.
 */
package com.ixlelio.gntutils.camera.core;

import androidx.collection.ArrayMap;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("WeakerAccess")
public class SizeMap {
    private static final String TAG = "h";

    private final ArrayMap<AspectRatio, SortedSet<Size>> mRatios = new ArrayMap<>();

    // Returns true if the given size is added for the first time.
    public boolean add(Size size) {
        for (AspectRatio ratio: mRatios.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<Size> sizes = mRatios.get(ratio);
                // contains goes by compareTo, so a size with the same area as one already stored
                // counts as present and is not added.
                if (sizes.contains(size)) {
                    return false;
                } else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        // None of the existing ratio matches the provided size; add a new key
        SortedSet<Size> sizes = new TreeSet<>();
        sizes.add(size);
        mRatios.put(AspectRatio.of(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    public void clear() {
        mRatios.clear();
    }

    boolean isEmpty() {
        return mRatios.isEmpty();
    }

    public Set<AspectRatio> ratios() {
        return mRatios.keySet();
    }

    public void remove(AspectRatio ratio) {
        mRatios.remove(ratio);
    }

    /**
     * Returns null for a ratio that has no group.
     */
    public SortedSet<Size> sizes(AspectRatio ratio) {
        return mRatios.get(ratio);
    }
}
