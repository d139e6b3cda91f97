/*
 * Holds one stream's display name, image, subname and URL as plain strings; equality and hashing
 * use name, image and URL, so two streams that differ only in subname are equal.
 */
package com.ixlelio.gntutils.audio;

public final class Stream {
    private String mImage;
    private String mName = "";
    private String mSubname;
    private String mUrl;

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Stream that = (Stream) o;
        return !(mName != null ? !mName.equals(that.mName) : that.mName != null) && !(mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) && (mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null);
    }

    public final String getImage() {
        return mImage;
    }

    /**
     * A null name is replaced by "" and stored, so after this call equals and hashCode see ""
     * where they saw null before.
     */
    public final String getName() {
        if (null == mName)
            mName = "";
        return mName;
    }

    public final String getSubname() {
        return mSubname;
    }

    public final String getUrl() {
        return mUrl;
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields as equals with the multiplier 31, with each null counting
        // as 0.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        return result;
    }

    public final void setImage(final String image) {
        mImage = image;
    }

    public final void setName(final String name) {
        mName = name;
    }

    public final void setSubname(final String subname) {
        mSubname = subname;
    }

    public final void setUrl(final String url) {
        mUrl = url;
    }
}
