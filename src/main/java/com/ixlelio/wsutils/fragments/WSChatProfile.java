/*
 * Shows the image and screen name of a chat message's sender. When a session is active and the
 * stored user's id matches the sender id, two edit buttons appear. One opens the profile screen
 * and shows a progress bar that onResume hides again. The other starts a square image crop, and
 * handleCroppedImage takes the crop result through onActivityResult, uploads the file, saves the
 * returned user locally and notifies the activity. updateUser reloads the current user from the
 * server and redraws through updateUI.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.crop.ImageCropper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSProfileActivity;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Date;

public class WSChatProfile extends BaseFragment {

	//Chat Profile
	private Message mMessage;
	private ImageView mUserImage;
	private TextView mScreenName;
	private GNTButton mButtonEditUserImage, mButtonEditUser;
	/**
	 * Loaded from local storage in onCreateView when a session is active, then replaced by the
	 * user returned from an upload or from updateUser.
	 */
	private User mMe;
	/**
	 * Assigned at the end of onCreateView, after the click listeners are set; those listeners
	 * check it for null when clicked.
	 */
	private ProgressBar mProgressBar;

	/**
	 * The message is kept only in a field, not in the fragment arguments.
	 */
	public static WSChatProfile newInstance(Message message) {
		WSChatProfile fragment = new WSChatProfile();
		fragment.setMessage(message);
		return fragment;
	}

	/**
	 * Shows the image and screen name of the current user
	 */
	private void updateUI() {
		if (mMe != null) {
			if (mUserImage != null) {
				//The timestamp parameter forces a fresh download of the image
				String randomImageUrl = mMe.getProfileImage() + "?tmp=" + String.valueOf(new Date().getTime());
				Picasso.get().load(randomImageUrl).into(mUserImage, null);
			}

			if (mScreenName != null) {
				AppUtils.setText(mScreenName, mMe.getScreenname());
			}
		}
	}


	/**
	 * The crop result is read before the result code is checked; on success the cropped file is
	 * uploaded with an empty parameter map.
	 */
	protected void handleCroppedImage(int resultCode, Intent data) {
		CropImageView.CropResult result = CropImage.getActivityResult(data);
		if (resultCode == Activity.RESULT_OK) {
			Uri resultUri = result.getUri();

			androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

			File imageFile = new File(resultUri.getPath());

			User.setUser(mActivity, imageFile, params, new RequestManager.SimpleCallback<User>() {
				@Override
				public void onSuccess(User response) {
					if (getContext() != null && response != null) {
						mMe = response;
						// A response without an image URL counts as failure: a toast is shown and
						// nothing is saved, although mMe has already been replaced.
						if (mMe.getProfileImage() != null && !mMe.getProfileImage().isEmpty()) {
							User.saveUser(getContext(), mMe);
							// Loaded without the timestamp parameter that updateUI adds.
							Picasso.get().load(mMe.getProfileImage()).into(mUserImage, null);
							if (mActivity != null) {
								//notify the activity about the updated user
								mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", mMe);
							}
						} else {
							ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.other_error), Toast.LENGTH_LONG);
						}

					}
				}

				@Override
				public void onError(Throwable mError) {
					if (mUserImage != null && mActivity != null) {
						//Fall back to the placeholder image
						Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
						ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
					}
				}
			});
		} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
			Exception error = result.getError();
			if (mActivity != null) {
				ToastUtils.showToast(mActivity, error.getMessage());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the crop request code is handled here; every other code goes to the superclass.
		switch (requestCode) {
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
				handleCroppedImage(resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_profile, container, false);
		try {
			mUserImage = (ImageView) view.findViewById(R.id.user_image);
			mScreenName = (TextView) view.findViewById(R.id.screen_name);
			ThemeUtils.setTitleTextColor(mScreenName);
			mButtonEditUser = (GNTButton) view.findViewById(R.id.edit_user_data_button);
			mButtonEditUserImage = (GNTButton) view.findViewById(R.id.edit_user_image_button);

			//Show the sender of the message
			if (mMessage != null && !mMessage.getUserImage().isEmpty()) {
				Picasso.get().load(mMessage.getUserImage()).into(mUserImage, null);
				mScreenName.setText(mMessage.getUser_From_Screenname());
			}

			SessionManager mSession = SessionManager.getInstance();
			if(mSession != null && mSession.isSessionActive()) {
				mMe = User.getUser(getContext());
				// Editing is offered only when the logged-in user is the message's sender.
				if (mMe != null && mMessage != null && mMe.getId() == mMessage.getUser_Id_From()) {
					mButtonEditUser.setVisibility(View.VISIBLE);
					mButtonEditUserImage.setVisibility(View.VISIBLE);

					mButtonEditUser.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mProgressBar != null) {
								// Stays visible while the profile screen opens; onResume hides it
								// when this fragment returns.
								mProgressBar.setVisibility(View.VISIBLE);
							}
							WSProfileActivity.launchProfile(mActivity);
						}
					});

					mButtonEditUserImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The cropped image comes back through onActivityResult with the crop
							// request code and is handled by handleCroppedImage.
							ImageCropper.cropSquareImage(mActivity);
						}
					});
					// The sender's name is replaced by the stored user's own screen name.
					mScreenName.setText(mMe.getScreenname());
				}
			}

			mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			mProgressBar.setIndeterminate(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the bar shown by the edit-user click once the user comes back.
		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void setMessage(Message mMessage) {
		this.mMessage = mMessage;
	}

	/**
	 * Asks the server for the current user with "return_posts" set to "false". On success it
	 * stores and draws the user and notifies the activity; on error it redraws the existing mMe.
	 * Without an activity it does nothing.
	 */
	public void updateUser() {
		androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
		params.put("return_posts", "false");
		if(mActivity != null) {
			User.getUser(mActivity, params, new RequestManager.SimpleCallback<User>() {
				@Override
				public void onSuccess(User user) {
					if (user != null) {
						mMe = user;
						updateUI();
						mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", user);
					}
				}

				@Override
				public void onError(Throwable mError) {
					updateUI();
				}
			});
		}
	}
}
