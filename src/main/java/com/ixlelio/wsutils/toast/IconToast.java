/*
 * Shows a centred toast whose only content is a success or error icon, loaded into an ImageView
 * with Picasso and scaled to a square side derived from SIZE. The work happens in the
 * constructors, so creating an instance shows the toast. A null context shows nothing.
 */
package com.ixlelio.wsutils.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;
import com.squareup.picasso.Picasso;

public class IconToast {
    private static final String TAG = "com.ixlelio.wsutils.j.a.a";
    private final static int SIZE = 350;

    public IconToast(Context context, boolean success) {
        super();
        if(context != null) {
            Toast toast = new Toast(context);
            ImageView imageView = new ImageView(context);
            int size = AppUtils.convertPixelsToDp(SIZE);
            if(success) {
                Picasso.get()
                        .load(R.drawable.icon_ok)
                        .resize(size, size)
                        .into(imageView, null);
            }
            else {
                Picasso.get()
                        .load(R.drawable.ic_icon_error)
                        .resize(size, size)
                        .into(imageView, null);
            }
            // A Toast made with its constructor has no view, so setView must come before show.
            toast.setView(imageView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * message is used as a rotation angle in degrees for the icon, not as text; for example, 90
     * turns the icon a quarter turn.
     */
    public IconToast(Context context, int message, boolean success) {
        super();
        if(context != null) {
            Toast toast = new Toast(context);
            ImageView imageView = new ImageView(context);
            int size = AppUtils.convertPixelsToDp(SIZE);
            if(success) {
                Picasso.get()
                        .load(R.drawable.icon_ok)
                        .resize(size, size)
                        .rotate((float) message)
                        .into(imageView, null);
            }
            else {
                Picasso.get()
                        .load(R.drawable.ic_icon_error)
                        .resize(size, size)
                        .rotate((float) message)
                        .into(imageView, null);
            }
            toast.setView(imageView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
