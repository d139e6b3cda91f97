/*
 * Supplies images for HTML rendered into a TextView. Each image tag gets a placeholder drawable at
 * once while Picasso loads the URL into it. When the bitmap arrives, the placeholder wraps it,
 * sizes itself and makes the TextView lay out again so the image shows.
 */
package com.ixlelio.gntutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class HtmlImageGetter implements Html.ImageGetter {
    private static final String TAG = "i";
    /**
     * Null when the no-argument constructor is used; then loaded bitmaps are dropped and
     * placeholders stay empty.
     */
    private TextView mTextView = null;

    public HtmlImageGetter() {
    }

    public HtmlImageGetter(TextView pTextView) {
        mTextView = pTextView;
    }

    @Override
    public Drawable getDrawable(String pUrl) {
        // Returned before loading finishes, with no bounds set, so the image takes no space until
        // setDrawable runs.
        ImageDrawableTarget drawable = new ImageDrawableTarget();
        Picasso.get().load(pUrl).into(drawable);
        return drawable;
    }

    /**
     * Serves both as the Drawable handed to the HTML layout and as Picasso's load target, so the
     * same object can fill itself in later.
     */
    final class ImageDrawableTarget extends BitmapDrawable implements Target {
        /**
         * Holds the loaded image; stays null until a bitmap arrives, and draw() paints nothing
         * while it is null.
         */
        protected Drawable drawable;

        @Override
        public final void onBitmapLoaded(Bitmap pBitmap, Picasso.LoadedFrom from) {
            if (mTextView != null) {
                setDrawable(new BitmapDrawable(mTextView.getResources(), pBitmap));
            }
        }

        @Override
        public final void onBitmapFailed(Exception pE, Drawable pDrawable) {

        }

        @Override
        public final void onPrepareLoad(Drawable pDrawable) {

        }

        @Override
        public final void draw(Canvas pCanvas) {
            if (drawable != null) {
                drawable.draw(pCanvas);
            }
        }

        public final void setDrawable(Drawable pDrawable) {
            drawable = pDrawable;
            // Intrinsic sizes go through AppUtils.convertDpToPixel before use, and the inner
            // drawable and this wrapper get the same bounds so layout and drawing agree.
            int width = AppUtils.convertDpToPixel(drawable.getIntrinsicWidth());
            int height = AppUtils.convertDpToPixel(drawable.getIntrinsicHeight());
            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            // Re-set the text so the TextView lays out the loaded image
            if (mTextView != null) {
                mTextView.setText(mTextView.getText());
            }
        }
    }
}
