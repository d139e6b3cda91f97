/*
 * Shows the signed-in user's profile: screen name, profile photo with a blurred copy as
 * background, and buttons to edit the user's data or photo. onCreate fetches the settings
 * singleton, and onCreateView then reads the accent colour from it into the shared QR colour,
 * loads the stored user when a session is active, and wires the buttons. The photo button starts a
 * square crop, whose result returns through onActivityResult to handleCroppedImage; that method
 * uploads the file, replaces mMe and notifies the hosting activity, as updateUser also does after
 * a fresh fetch. A static task and helper draw a QR code for a string into an activity's qr_code
 * view.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.crop.ImageCropper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSProfileActivity;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

public class WSUserProfile extends BaseFragment {

    private static final String TAG = "com.ixlelio.wsutils.fragments.WSUserProfile";

    /**
     * Static and not final so onCreateView can overwrite it with the theme's accent colour, and so
     * the static setupQRCodeWriter can read it; every instance shares the last value written.
     */
    private static int COLOR_QR_INFO = Color.BLACK;
    private final static int QR_CODE_SIZE = 200;

    private ImageView mQRCode;

    private ImageView mUserImage;
    private ImageView mBackgroundImage;
    private ProgressBar mProgressBar;
    private TextView mScreenName;
    private GNTButton mButtonEditUser;
    private GNTButton mButtonEditUserImage;

    private View mQRView;

    /**
     * The current user, first read from local storage in onCreateView and replaced whenever an
     * upload or a server fetch returns a user.
     */
    private User mMe;
    private DefaultSettings mSettings;

    public static WSUserProfile newInstance(){
        return new WSUserProfile();
    }

    public WSUserProfile() {}

    /**
     * Renders a QR code off the main thread for the string passed as the first execute argument.
     * It holds the activity only weakly, so a running task does not keep a closed screen in
     * memory.
     */
    static class QRSetupTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<WSBaseActivity> mActivity;

        QRSetupTask(WSBaseActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // setupQRCodeWriter catches its own exceptions, so this only becomes false when
            // reading strings[0] fails, for example when execute was called with no arguments.
            boolean result = true;
            try {
                String QRContent = strings[0];
                // May be null once the activity is collected; setupQRCodeWriter skips all work for
                // a null context.
                WSBaseActivity activity = mActivity.get();
                setupQRCodeWriter(activity, QRContent);
            }catch (Exception e){
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // If the activity is gone, the call on it throws and is caught below, so nothing
                // is shown or hidden.
                WSBaseActivity activity = mActivity.get();
                activity.findViewById(R.id.loading_wheel).setVisibility(View.GONE);
                activity.findViewById(R.id.loading_message).setVisibility(View.GONE);
                if(result) {
                    activity.findViewById(R.id.qr_code).setVisibility(View.VISIBLE);
                }else{
                    activity.findViewById(R.id.qr_code).setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Encodes the package name, "/wsi/" and the content into a 200 by 200 matrix. For content "42"
     * in package com.example.app, the encoded text is "com.example.app/wsi/42". The context must
     * be an Activity, because it is cast to one to reach the UI thread and the qr_code view.
     */
    private static void setupQRCodeWriter(final Context ctx, String QRContent){
        if(null!=ctx)
            try{
                String identifier = ctx.getPackageName()+"/wsi/"+QRContent;
                com.google.zxing.qrcode.QRCodeWriter qrCode = new com.google.zxing.qrcode.QRCodeWriter();
                com.google.zxing.common.BitMatrix bm = qrCode.encode(identifier, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
                int width = bm.getWidth();
                int height = bm.getHeight();
                final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                // Set modules get COLOR_QR_INFO and the rest white, one setPixel call per cell, so
                // 40,000 calls for the 200 by 200 matrix.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bm.get(x,y) ? COLOR_QR_INFO : Color.WHITE);
                    }
                }
                ((Activity)ctx).runOnUiThread(() -> {
                    try {
                        ((ImageView)((Activity)ctx).findViewById(R.id.qr_code)).setImageBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Both views are null-checked because this can run from a network callback after the view has
     * been torn down or before it was created.
     */
    private void updateUI(){
        if(mMe!=null){
            if(mUserImage!=null)
                Picasso.get().load(mMe.getProfileImage()
                        +"?tmp="+String.valueOf(new Date().getTime())).into(mUserImage, null);
            if(mScreenName!=null)
                AppUtils.setText(mScreenName, mMe.getScreenname());
        }
    }

    /**
     * Handle a photo successfully cropped
     * @param resultCode result code
     * @param data Intent with the data from the crop activity
     */
    protected void handleCroppedImage(int resultCode, Intent data) {
        // Read before the result code is checked because both the success and the error branch
        // need it.
        CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
        /*
            In case the user cropped a photo successfully, the cropped file is passed to
            User.setUser to update the current user display photo.
         */
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = result.getUri();
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            File img = new File(resultUri.getPath());
            // Sends the cropped file with an empty parameter map; the callbacks below decide what
            // the screen shows afterwards.
            User.setUser(mActivity, img, params, new RequestManager.SimpleCallback<User>() {
                @Override
                public void onError(Throwable throwable) {
                    if (mUserImage != null && mActivity !=null) {
                        // On failure the placeholder replaces whatever photo was shown, and a
                        // generic error toast appears.
                        Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
                        ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
                    }
                }

                @Override
                public void onSuccess(User user) {
                    // A null context means the fragment is no longer attached, so saving the user
                    // and touching views would fail.
                    if(getContext()==null)
                        return;
                    if (null != user) {
                        mMe = user;
                        // An accepted upload must come back with a non-empty image URL; only then
                        // is the user persisted locally and the activity told about the update.
                        if (mMe.getProfileImage() != null && !mMe.getProfileImage().isEmpty()) {
                            User.saveUser(getContext(), mMe);
                            Picasso.get().load(mMe.getProfileImage()).into(mUserImage, null);
                            if(mActivity!=null)
                                mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", mMe);
                        } else {
                            ToastUtils.showToast(getContext(),getContext().getResources().getString(R.string.other_error), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // crop activity reported an error
            Exception error = result.getError();
            if(mActivity!=null)
                ToastUtils.showToast(mActivity, error.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request is handled here; any other request code goes to the superclass
        // unchanged.
        switch (requestCode) {
            // request code of the crop activity
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCroppedImage(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before onCreateView, which reads the accent colour from these settings.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        try{
            if(mSettings!=null){
                // Writes the shared static colour used by every later QR rendering, not only this
                // fragment's.
                COLOR_QR_INFO = mSettings.getSettings().getStyle().getColors().getAccent_color();
            }
            mQRView = rootView.findViewById(R.id.qr_view);
            mQRCode = rootView.findViewById(R.id.qr_code);
            mUserImage = rootView.findViewById(R.id.user_image);
            mBackgroundImage = rootView.findViewById(R.id.background_image);
            mScreenName = rootView.findViewById(R.id.screen_name);
            ThemeUtils.setTitleTextColor(mScreenName);
            mButtonEditUser = rootView.findViewById(R.id.edit_user_data_button);
            mButtonEditUserImage = rootView.findViewById(R.id.edit_user_image_button);
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                // The edit buttons get listeners only when a session is active and a stored user
                // exists; otherwise they stay inert.
                if (sessionManager.isSessionActive()) {
                    mMe = User.getUser(getContext());
                    if (mMe != null) {
                        mButtonEditUser.setOnClickListener((view) -> {
                            // The progress bar is looked up further down, but the listener reads
                            // the field at click time, when it is already set; onResume hides it
                            // again when the user returns.
                            if(mProgressBar!=null)
                                mProgressBar.setVisibility(View.VISIBLE);
                            WSProfileActivity.launchProfile(mActivity);
                        });
                        mButtonEditUserImage.setOnClickListener((view) ->
                                ImageCropper.cropSquareImage(mActivity));
                        mScreenName.setText(mMe.getScreenname());

                        // The same LayoutParams object is applied to both the background and the
                        // image container, so both get mWidth and half of mHeight, e.g. 1920
                        // becomes 960.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.background).getLayoutParams();
                        layoutParams.width = mWidth;
                        layoutParams.height = mHeight / 2;
                        rootView.findViewById(R.id.background).setLayoutParams(layoutParams);
                        rootView.findViewById(R.id.user_image_container).setLayoutParams(layoutParams);
                        if(!mMe.getProfileImage().isEmpty()){
                            // Posting to the container defers the load until after the new layout
                            // parameters have been applied.
                            rootView.findViewById(R.id.user_image_container).post(() ->
                                    Picasso.get().load(mMe.getProfileImage()).into(mUserImage, null));
                            if(null!=getContext())
                                Picasso.get().load(mMe.getProfileImage()).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 5, 2)).into(mBackgroundImage, null);
                        }

                    }
                }
            }

            /*
                Setup the progress bar before starting the activity to edit the current
                user info.
             */
            mProgressBar = rootView.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);

        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the spinner shown when the edit-profile screen was launched, once this fragment
        // becomes visible again.
        if (null != mProgressBar && mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.INVISIBLE);
    }

    public void updateUser(){
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // Asks the server to leave posts out of the response.
        params.put("return_posts", "false");
        if(mActivity!=null){
            User.getUser(mActivity, params, new RequestManager.SimpleCallback<User>() {
                @Override
                public void onError(Throwable throwable) {
                    // On failure the screen is redrawn from the user already held, which also
                    // refreshes the photo through the cache-busting URL.
                    updateUI();
                }

                @Override
                public void onSuccess(User user) {
                    if(null!=user){
                        mMe = user;
                        updateUI();
                        // The hosting activity is told about the new user with the same update
                        // action used after a photo upload.
                        mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", user);
                    }
                }
            });
        }
    }

}
