/*
 * Static helpers animate Android views and can report completion through an optional
 * AnimationCallback. Three mechanisms are used: classic view Animations started with
 * startAnimation (flip, blink), Animator-based circular reveals that run only on API 21 and later,
 * and transitions from the transitions-everywhere library. Each transition-based helper first
 * calls TransitionManager.beginDelayedTransition and then changes a property (visibility,
 * rotation, text or icon color), so the library animates the difference between the captured state
 * and the new one. Several helpers catch exceptions and set the final visibility directly instead,
 * and the reveal helpers with a callback also call it on those paths. The class keeps no mutable
 * state; it holds only constants.
 */
package com.ixlelio.gntutils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.Rotate;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.Rotate3dAnimation;
import com.ixlelio.gntutils.ThemeUtils;

public class AnimationUtils2
{
	private static final String TAG = "com.ixlelio.gntutils.b.a";
	/**
	 * Location values for enterReveal. Only ANIM_TOP is tested there, so ANIM_DEFAULT or any other
	 * int gives the centered reveal.
	 */
	public static final int ANIM_DEFAULT = 1;
	public static final int ANIM_TOP = 2;

	private AnimationUtils2()
	{
		// No instance.
	}

	/**
	 * Two-stage flip. The first stage runs 250 ms accelerating from 0 to 90 degrees. The second
	 * stage, started from the first stage's end listener, runs 300 ms decelerating from 270 to 360
	 * degrees, so the view ends at its starting orientation. A null view does nothing and never
	 * calls the callback.
	 */
	public static void flipAnimation(final View view,
									 final AnimationCallback callback)
	{
		if (view == null)
		{
			return;
		}
		view.setVisibility(View.INVISIBLE);
		// The pivot comes from the current laid-out size. For example, a 200x100 view pivots at
		// (100, 50). Before layout both values are 0, so the pivot is the top-left corner.
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;
		Rotate3dAnimation rotation;

		rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
		rotation.setDuration(250);
		// Fill-after keeps the first stage's end transform on the view until the second stage
		// replaces it.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(final Animation animation)
			{
			}


			@Override
			public void onAnimationRepeat(final Animation animation)
			{
			}


			@Override
			public void onAnimationEnd(final Animation animation)
			{
				// The view is made visible again here; it was set INVISIBLE just before the first
				// stage started.
				view.setVisibility(View.VISIBLE);
				final Rotate3dAnimation rotation2 = new Rotate3dAnimation(270,
																		  360,
																		  centerX,
																		  centerY,
																		  310.0f,
																		  false);
				rotation2.setDuration(300);
				rotation2.setFillAfter(true);
				rotation2.setInterpolator(new DecelerateInterpolator());

				view.startAnimation(rotation2);
				// The callback runs right after the second stage starts, so it fires about 300 ms
				// before the flip finishes on screen.
				if (callback != null)
				{
					callback.onFinish();
				}
			}
		});
		view.startAnimation(rotation);
	}

	/**
	 * Blinks by animating alpha from 0 to 1, reversing on each repeat. For example, repeatCount 3
	 * gives four passes (0→1, 1→0, 0→1, 1→0), lasting 4 × duration plus the 1 ms offset.
	 * Fill-after is not set, so the view's own alpha shows again at the end. With
	 * Animation.INFINITE the end event never comes, so the callback never fires. A null view
	 * starts nothing and never calls the callback.
	 */
	public static void initBlinkAnimation(final View view,
										  final int duration,
										  final int repeatCount,
										  final AnimationCallback callback)
	{
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(duration);
		anim.setStartOffset(1);
		// REVERSE makes each repeat play backwards instead of restarting from 0. Without it, every
		// pass would jump back to transparent.
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(repeatCount);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(final Animation animation)
			{

			}


			@Override
			public void onAnimationEnd(final Animation animation)
			{
				if (callback != null)
				{
					callback.onFinish();
				}
			}


			@Override
			public void onAnimationRepeat(final Animation animation)
			{

			}
		});
		if (view != null)
		{
			view.startAnimation(anim);
		}
	}

	/**
	 * Hides the view with a combined scale-and-fade transition lasting only 10 ms, so the effect
	 * is almost instant. The callback is attached to the transition, so it runs only when a
	 * non-null container actually runs the transition. With a null container the view is simply
	 * hidden and the callback is not called.
	 */
	public static void scaleFadeOutAnimation(final ViewGroup container,
											 final View view,
											 final float scale,
											 final AnimationCallback callback)
	{
		TransitionSet transition =
				new TransitionSet()
						.addTransition(new com.transitionseverywhere.extra.Scale(scale))
						.addTransition(new Fade())
						.setDuration(10)
						.setInterpolator(new LinearOutSlowInInterpolator())
						.addListener(new Transition.TransitionListener()
						{
							@Override
							public void onTransitionStart(final Transition transition)
							{
							}


							@Override
							public void onTransitionEnd(final Transition transition)
							{
								if (callback != null)
								{
									callback.onFinish();
								}
							}


							@Override
							public void onTransitionCancel(final Transition transition)
							{
							}


							@Override
							public void onTransitionPause(final Transition transition)
							{
							}


							@Override
							public void onTransitionResume(final Transition transition)
							{
							}
						});

		if (container != null)
		{
			// Begin must come before the visibility change. The transition captures the
			// container's start state here and animates to the state after setVisibility.
			TransitionManager.beginDelayedTransition(container, transition);
		}
		if (view != null)
		{
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the view with a scale-and-fade transition that uses the library's default duration. If
	 * building or beginning the transition throws, both the view and the container are forced
	 * VISIBLE so the content still appears.
	 */
	public static void scaleFadeInAnimation(final ViewGroup container,
											final View view,
											final float scale,
											final AnimationCallback callback)
	{
		try
		{
			TransitionSet transition =
					new TransitionSet()
							.addTransition(new com.transitionseverywhere.extra.Scale(scale))
							.addTransition(new Fade())
							.setInterpolator(new FastOutSlowInInterpolator());

			if (container != null)
			{
				TransitionManager.beginDelayedTransition(container, transition);
			}
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
			if (container != null)
			{
				container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Circular reveal that grows from radius 0. The center is the view's measured center, and the
	 * end radius is half of its larger laid-out side. For example, a 400x300 view reveals from
	 * (200, 150) out to radius 200. With ANIM_TOP the center moves to (200, 0) and the radius
	 * doubles to 400, so the circle grows down from the top edge.
	 */
	@TargetApi(21)
	public static void enterReveal(View view,
								   int location)
	{
		if (view == null)
		{
			return;
		}
		// Below API 21 there is no circular reveal, so the view is just shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The view is hidden while the animator is built and is shown only just before start.
			// The first drawn frame is therefore already clipped to radius 0.
			view.setVisibility(View.INVISIBLE);
			int cx = view.getMeasuredWidth() / 2;
			int cy = view.getMeasuredHeight() / 2;

			int finalRadius = Math.max(view.getWidth(),
									   view.getHeight()) / 2;
			if (location == ANIM_TOP)
			{
				cy = 0;
				finalRadius = Math.max(view.getWidth(),
									   view.getHeight());
			}
			// create the animator for this view (the start radius is zero)
			try
			{
				Animator anim =
						ViewAnimationUtils
								.createCircularReveal(view,
													  cx,
													  cy,
													  0,
													  finalRadius);
				view.setVisibility(View.VISIBLE);
				anim.start();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same reveal geometry as the overload above, with a completion callback. For a non-null view,
	 * each path calls the callback: the animator's end event, the exception fallback, or the
	 * pre-API-21 branch. A null view returns without calling it.
	 */
	@TargetApi(21)
	public static void enterReveal(final View view,
								   final int location,
								   AnimationCallback callback)
	{
		if (view == null)
		{
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			view.setVisibility(View.INVISIBLE);
			int cx = view.getMeasuredWidth() / 2;
			int cy = view.getMeasuredHeight() / 2;

			int finalRadius = Math.max(view.getWidth(),
									   view.getHeight()) / 2;
			if (location == ANIM_TOP)
			{
				cy = 0;
				finalRadius = Math.max(view.getWidth(),
									   view.getHeight());
			}
			// create the animator for this view (the start radius is zero)
			try
			{
				Animator anim =
						ViewAnimationUtils
								.createCircularReveal(view,
													  cx,
													  cy,
													  0,
													  finalRadius);
				view.setVisibility(View.VISIBLE);
				anim.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(final Animator animation)
					{
						super.onAnimationEnd(animation);
						if (callback != null)
						{
							callback.onFinish();
						}
					}
				});
				anim.start();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				view.setVisibility(View.VISIBLE);
				if (callback != null)
				{
					callback.onFinish();
				}
			}
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			if (callback != null)
			{
				callback.onFinish();
			}
		}
	}

	/**
	 * Reverse reveal that shrinks the circle from half the larger side down to 0, then hides the
	 * view as INVISIBLE once the animator ends. The exception fallback uses GONE instead, which
	 * also removes the view from layout. The pre-API-21 branch hides the view and calls the
	 * callback immediately.
	 */
	@TargetApi(21)
	public static void exitReveal(final View view,
								  AnimationCallback callback)
	{
		if (view == null)
		{
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int cx = view.getMeasuredWidth() / 2;
			int cy = view.getMeasuredHeight() / 2;

			// Math.max returns an int, so the halving is integer division before the widening to
			// float. For example, a larger side of 301 gives 150.0f, not 150.5f.
			float finalRadius = Math.max(view.getWidth(),
										 view.getHeight()) / 2;
			// create the animator for this view (the end radius is zero)
			try
			{
				Animator anim =
						ViewAnimationUtils
								.createCircularReveal(view,
													  cx,
													  cy,
													  finalRadius,
													  0);

				anim.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(final Animator animation)
					{
						super.onAnimationEnd(animation);
						// The view must be hidden after the animator ends. Otherwise it would
						// reappear at full size once the reveal clip is removed.
						view.setVisibility(View.INVISIBLE);
						if (callback != null)
						{
							callback.onFinish();
						}
					}
				});
				anim.start();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				view.setVisibility(View.GONE);
				if (callback != null)
				{
					callback.onFinish();
				}
			}
		}
		else
		{

			view.setVisibility(View.INVISIBLE);
			if (callback != null)
			{
				callback.onFinish();
			}

		}
	}

	/**
	 * Callback-free version of the exit reveal above, with the same geometry, fallbacks and end
	 * visibility.
	 */
	@TargetApi(21)
	public static void exitReveal(final View view)
	{
		if (view == null)
		{
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int cx = view.getMeasuredWidth() / 2;
			int cy = view.getMeasuredHeight() / 2;

			float finalRadius = Math.max(view.getWidth(),
										 view.getHeight()) / 2;
			// create the animator for this view (the end radius is zero)
			try
			{
				Animator anim =
						ViewAnimationUtils
								.createCircularReveal(view,
													  cx,
													  cy,
													  finalRadius,
													  0);
				anim.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(final Animator animation)
					{
						super.onAnimationEnd(animation);
						view.setVisibility(View.INVISIBLE);
					}
				});
				anim.start();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				view.setVisibility(View.GONE);
			}
		}
		else
		{

			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Animates a change of the rotation property through a Rotate transition on the view's parent.
	 * The parent is cast to ViewGroup, so the view must sit directly inside a ViewGroup. A null
	 * view returns before the cast.
	 */
	public static void rotateAnimation(final View view,
									   final int rotation)
	{
		if (view == null)
		{
			return;
		}
		Rotate transition = new Rotate();

		TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(),
			transition);
		// Setting rotation after beginDelayedTransition lets the transition animate from the old
		// angle to this one.
		view.setRotation(rotation);
	}

	/**
	 * Hides the view with a 10 ms fade run on its parent. If anything throws, both the view and
	 * its parent are set INVISIBLE directly.
	 */
	public static void fadeOutAnimation(View view)
	{
		try
		{
			TransitionSet transition =
					new TransitionSet()
							.addTransition(new Fade())
							.setDuration(10)
							.setInterpolator(new LinearOutSlowInInterpolator());
			if (view != null)
			{
				TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(),
					transition);
				view.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (view != null)
			{
				view.setVisibility(View.INVISIBLE);
				((ViewGroup) view.getParent()).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same as the single-argument fade-out, but the callback runs on the transition's end event.
	 * It is not called on the exception path.
	 */
	public static void fadeOutAnimation(View view,
										final AnimationCallback callback)
	{
		try
		{
			TransitionSet transition =
					new TransitionSet()
							.addTransition(new Fade())
							.setDuration(10)
							.setInterpolator(new LinearOutSlowInInterpolator())
							.addListener(new Transition.TransitionListener()
							{
								@Override
								public void onTransitionStart(final Transition transition)
								{
									// NO-OP
								}


								@Override
								public void onTransitionEnd(final Transition transition)
								{
									if (callback != null)
									{
										callback.onFinish();
									}
								}


								@Override
								public void onTransitionCancel(final Transition transition)
								{
									// NO-OP
								}


								@Override
								public void onTransitionPause(final Transition transition)
								{
									// NO-OP
								}


								@Override
								public void onTransitionResume(final Transition transition)
								{
									// NO-OP
								}
							});
			if (view != null)
			{
				TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(),
					transition);
				view.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (view != null)
			{
				view.setVisibility(View.INVISIBLE);
				((ViewGroup) view.getParent()).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Rotates the view through a transition rooted at the given container. The container is passed
	 * to beginDelayedTransition without a null check. The callback runs when the transition ends,
	 * and a null view leaves its rotation unchanged.
	 */
	public static void rotateAnimation(final ViewGroup container,
									   final View view,
									   final int rotation,
									   final AnimationCallback callback)
	{
		Rotate transition = new Rotate();
		transition.addListener(new Transition.TransitionListener()
		{
			@Override
			public void onTransitionStart(final Transition transition)
			{
				//NO-OP
			}


			@Override
			public void onTransitionEnd(final Transition transition)
			{
				if (callback != null)
				{
					callback.onFinish();
				}
			}


			@Override
			public void onTransitionCancel(final Transition transition)
			{
				//NO-OP
			}


			@Override
			public void onTransitionPause(final Transition transition)
			{
				//NO-OP
			}


			@Override
			public void onTransitionResume(final Transition transition)
			{
				//NO-OP
			}
		});
		TransitionManager.beginDelayedTransition(container, transition);
		if (view != null)
		{
			view.setRotation(rotation);
		}
	}

	/**
	 * Rotation with a callback, rooted at the view's parent. Neither the view nor the parent is
	 * null-checked, and the parent must be a ViewGroup for the cast to succeed.
	 */
	public static void rotateAnimation(final View view,
									   final int rotation,
									   final AnimationCallback callback)
	{
		Rotate transition = new Rotate();
		transition.addListener(new Transition.TransitionListener()
		{
			@Override
			public void onTransitionStart(final Transition transition)
			{
				//NO-OP
			}


			@Override
			public void onTransitionEnd(final Transition transition)
			{
				if (callback != null)
				{
					callback.onFinish();
				}
			}


			@Override
			public void onTransitionCancel(final Transition transition)
			{
				//NO-OP
			}


			@Override
			public void onTransitionPause(final Transition transition)
			{
				//NO-OP
			}


			@Override
			public void onTransitionResume(final Transition transition)
			{
				//NO-OP
			}
		});
		TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(),
			transition);
		view.setRotation(rotation);
	}

	/**
	 * Shows the view with an 800 ms fade on its parent. The duration is set on the Fade itself,
	 * while the interpolator is set on the set. On an exception, the view and its parent are
	 * forced VISIBLE.
	 */
	public static void fadeInAnimation(View view)
	{
		try
		{
			TransitionSet transition =
					new TransitionSet()
							.addTransition(new Fade()
									   .setDuration(800))
							.setInterpolator(new FastOutSlowInInterpolator());
			if (view != null)
			{
				TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(),
					transition);
				view.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
				((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fades the view out in 10 ms within the container. There is no try/catch here, and with a
	 * null container the view is hidden without any transition, so the callback never fires.
	 */
	public static void fadeOutAnimation(ViewGroup container,
										View view,
										final AnimationCallback callback)
	{
		TransitionSet transition =
				new TransitionSet()
						.addTransition(new Fade())
						.setDuration(10)
						.setInterpolator(new LinearOutSlowInInterpolator())
						.addListener(new Transition.TransitionListener()
						{
							@Override
							public void onTransitionStart(final Transition transition)
							{
								//NO-OP
							}


							@Override
							public void onTransitionEnd(final Transition transition)
							{
								if (callback != null)
								{
									callback.onFinish();
								}
							}


							@Override
							public void onTransitionCancel(final Transition transition)
							{
								//NO-OP
							}


							@Override
							public void onTransitionPause(final Transition transition)
							{
								//NO-OP
							}


							@Override
							public void onTransitionResume(final Transition transition)
							{
								//NO-OP
							}
						});

		if (container != null)
		{
			TransitionManager.beginDelayedTransition(container,
				transition);
		}
		if (view != null)
		{
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fades the view in over 400 ms within the container, and the callback runs on the
	 * transition's end. On an exception, the view and container are made visible directly and the
	 * callback is not called.
	 */
	public static void fadeInAnimation(ViewGroup container,
									   View view,
									   final AnimationCallback callback)
	{
		try
		{
			TransitionSet transition =
					new TransitionSet()
							.addTransition(new Fade()
									   .setDuration(400))
							.setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator())
							.addListener(new Transition.TransitionListener()
							{
								@Override
								public void onTransitionStart(final Transition transition)
								{
									//NO-OP
								}


								@Override
								public void onTransitionEnd(final Transition transition)
								{
									if (callback != null)
									{
										callback.onFinish();
									}
								}


								@Override
								public void onTransitionCancel(final Transition transition)
								{
									//NO-OP
								}


								@Override
								public void onTransitionPause(final Transition transition)
								{
									//NO-OP
								}


								@Override
								public void onTransitionResume(final Transition transition)
								{
									//NO-OP
								}
							});
			if (container != null)
			{
				TransitionManager.beginDelayedTransition(container,
					transition);
			}
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
			if (container != null)
			{
				container.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void changeTextAnimation(ViewGroup container,
										   View view,
										   String title,
										   final AnimationCallback callback)
	{
		try
		{
			ChangeText changeText = new ChangeText();
			// The change behavior is passed as the raw value 2 rather than a named constant.
			changeText.setChangeBehavior(2);
			TransitionSet transition =
					new TransitionSet()
							.addTransition(changeText)
							.addListener(new Transition.TransitionListener()
							{
								@Override
								public void onTransitionStart(final Transition transition)
								{
									//NO-OP
								}


								@Override
								public void onTransitionEnd(final Transition transition)
								{
									if (callback != null)
									{
										callback.onFinish();
									}
								}


								@Override
								public void onTransitionCancel(final Transition transition)
								{
									//NO-OP
								}


								@Override
								public void onTransitionPause(final Transition transition)
								{
									//NO-OP
								}


								@Override
								public void onTransitionResume(final Transition transition)
								{
									//NO-OP
								}
							});
			if (container != null)
			{
				TransitionManager.beginDelayedTransition(container,
					transition);
			}
			// The view must be a TextView. If it is not, the ClassCastException is caught below,
			// the text stays unchanged, both views are forced VISIBLE, and the callback is not
			// called.
			if (view != null)
			{
				((TextView) view).setText(title);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (container != null)
			{
				container.setVisibility(View.VISIBLE);
			}
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Swaps the view's marker icon to a colorized or plain drawable, animated by a Recolor
	 * transition when a container is given. The listener is attached only inside the container
	 * branch, so with a null container the icon still changes but the callback never runs.
	 */
	public static void recolorAnimation(final ViewGroup container,
										final View view,
										final boolean colorized,
										final AnimationCallback callback)
	{
		if (container != null)
		{
			Recolor transition = new Recolor();
			transition.addListener(new Transition.TransitionListener()
			{
				@Override
				public void onTransitionStart(final Transition transition)
				{
					//NO-OP
				}


				@Override
				public void onTransitionEnd(final Transition transition)
				{
					if (callback != null)
					{
						callback.onFinish();
					}
				}


				@Override
				public void onTransitionCancel(final Transition transition)
				{
					//NO-OP
				}


				@Override
				public void onTransitionPause(final Transition transition)
				{
					//NO-OP
				}


				@Override
				public void onTransitionResume(final Transition transition)
				{
					//NO-OP
				}
			});
			TransitionManager.beginDelayedTransition(container, transition);
		}
		if (view != null)
		{
			// The view's context is cast to Activity, so this helper must be given a view created
			// from an Activity context.
			ThemeUtils
					.setColorizedDrawableWithIcon(view,
												  (Activity) view.getContext(),
												  ResourcesCompat.getDrawable(view.getResources(),
																			  R.drawable.ic_icon_marker,
																			  null),
												  colorized);
		}
	}

	/**
	 * Completion hook used by the helpers above. Depending on the helper, it runs on a transition
	 * or animator end event, or immediately when no animation is played.
	 */
	public interface AnimationCallback
	{

		void onFinish();
	}
}
