/*
 * A draggable floating button that lives in its own window, with a companion menu window beside
 * it. Both use layout params owned by FloatViewManagerImpl. Touches drive everything. A press
 * cancels the idle timer. A drag past 20 px moves the button and closes the menu. On release the
 * code picks a side, toggles the menu if the touch was a tap, snaps the button to the nearest edge
 * and restarts the timer. When the timer fires, the button is redrawn half-hidden. The screen
 * width used for all of this is refreshed on configuration changes and by a size watcher on the
 * activity content view, which show() attaches and hide() removes.
 */
package com.qualevel.gm99.crop.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualevel.gm99.crop.floatview.FloatViewManagerImpl;
import com.qualevel.gm99.crop.floatview.presenter.FloatViewPresenter;
import com.qualevel.gm99.crop.floatview.viewsizewatcher.OnViewSizeChangedListener;
import com.qualevel.gm99.crop.floatview.viewsizewatcher.ViewSizeWatcher;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.ScreenUtils;

import java.util.ArrayList;

public class FloatView extends FrameLayout implements OnViewSizeChangedListener{
	
    public static final String TAG = FloatView.class.getSimpleName();
    /**
     * Shared by every instance and created with the Looper of whichever thread first loads the
     * class, so that thread must have one.
     */
    private static Handler handler = new Handler();
	/**
	 * Touch point inside this view at press time (event.getX/getY), not screen coordinates;
	 * subtracting it from the raw point keeps the same spot of the button under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Raw screen coordinates of the current touch, with y reduced by the status bar height.
	 */
	private float mNowX;
	private float mNowY;
	private int mScreenWidth;
	private int mScreenHeigh;
	private ImageView mSuspendIv;//悬浮按钮图标
    private ImageView mRedPointIv;//悬浮按钮红点
	/**
	 * Delays in ms before clingBoundaryRunnable runs; LONG_TIME is used by timerAgain while the
	 * menu is open.
	 */
	private int TIME = 5000;
	private int LONG_TIME = 10000;
	/**
	 * A change of more than 20 px on either axis, measured against the press point, counts as a
	 * drag rather than a tap.
	 */
	private final int MOVE_DISTANCE = 20;
	
	/**
	 * Edge the button last settled on; judgePosition sets it on every release and the menu
	 * placement, half-hide icon and rotation logic all read it.
	 */
	private int position = 1;
	private final int LEFT = 1;
	private final int RIGHT = 2;
	/**
	 * Side the menu children are currently ordered for; it starts at LEFT, which matches
	 * initMenuDefaultData adding the logo first.
	 */
	private int mLastPosition = LEFT;
    
	private boolean isMove = false;
	private boolean isCling = false;
	private boolean isAddedMenu = false;
    /**
     * Content width already handled by onViewSizeChanged; it changes only when a resize is
     * applied.
     */
    private int mPreScreenWidth = 0;
    /**
     * Changed only through setShowing; onViewSizeChanged ignores size changes while it is false.
     */
    private boolean isShowing = false;

	private Context mContext;
	private ViewGroup mRootView;
	private ViewGroup mRootFloatView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams ,mMenuViewParams;
	private FloatViewManagerImpl mFloatViewManagerImpl;
	private MenuView mMenuView;
    private ViewGroup activityContentView;
    
    private FloatViewPresenter presenter;
    
	public FloatView(Context context)
	{
		super(context);
		mContext = context;
		mFloatViewManagerImpl = FloatViewManagerImpl.getInstance(mContext);
		mWindowManager = mFloatViewManagerImpl.getWindowManager();
		mMenuView = mFloatViewManagerImpl.getMenuView();
		// Index 0 gives the button's params and index 1 the menu's; this class edits their x and y
		// in place and pushes them with updateLayout.
		mWindowParams = mFloatViewManagerImpl.getLayoutParams(0);
		mMenuViewParams = mFloatViewManagerImpl.getLayoutParams(1);
		
		// Add failures are ignored here; updateLayout re-adds a view when its update throws.
		try {
			mWindowManager.addView(this, mWindowParams);
			mWindowManager.addView(mMenuView, mMenuViewParams);
		} catch (Exception e) {
		}
		// initView must come first because getSreenSize and later touches use the child views it
		// builds.
		initView();
		presenter = new FloatViewPresenter();
		getSreenSize();
	}
	
	private void getSreenSize() {
	    try {
	    	// A non-Activity context throws ClassCastException here, which falls back to the
	    	// window manager's screen size.
	    	Activity activity = (Activity) mContext;
	        activityContentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
	        mScreenWidth = activityContentView.getWidth();
	        mScreenHeigh = activityContentView.getHeight();
        } catch (Exception e) {
            Log.e(TAG, "getSreenSize error:" + e.getMessage());
            int[] screenSizes = ScreenUtils.getScreenSize(mWindowManager);
            mScreenWidth = screenSizes[0];
            mScreenHeigh = screenSizes[1];
        }
        // Baseline for onViewSizeChanged, so a later resize is measured against the size found
        // here.
        mPreScreenWidth = mScreenWidth;
    }

    private void initView() {
		// Stays gone until show() is called.
		setVisibility(View.GONE);
		mRootView = new FrameLayout(mContext);
		// Fixed 50dp square; the same 50dp is the button size used by the clamping, snapping and
		// rotation code.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(mContext, 50), ScreenUtils.dpToPx(mContext, 50));
		mRootView.setLayoutParams(params);
		addView(mRootView);
		
		// Inner wrapper whose gravity refreshFloatLogo flips so the icon hugs whichever screen
		// edge the button is on.
		mRootFloatView = new FrameLayout(mContext);
		FrameLayout.LayoutParams rootView_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mRootFloatView.setLayoutParams(rootView_params);
		mRootView.addView(mRootFloatView);

		mSuspendIv = new ImageView(mContext);
		FrameLayout.LayoutParams logo_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logo_params.gravity = Gravity.LEFT;
		mSuspendIv.setLayoutParams(logo_params);
	    mSuspendIv.setImageResource(ResourceMan.getDrawableId(mContext, "a1_sdk_floatview_logo"));
		mSuspendIv.setVisibility(View.VISIBLE);
		mRootFloatView.addView(mSuspendIv);
		
		mRedPointIv = new ImageView(mContext);
        // 7dp dot placed 5dp in from the top-right corner; refreshFloatLogo mirrors it to the
        // top-left when the button is on the right.
        FrameLayout.LayoutParams redPoint_params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(mContext, 7), ScreenUtils.dpToPx(mContext, 7));
        redPoint_params.gravity = Gravity.RIGHT | Gravity.TOP;
        redPoint_params.setMargins(0, ScreenUtils.dpToPx(mContext, 5), ScreenUtils.dpToPx(mContext, 5), 0);
        mRedPointIv.setLayoutParams(redPoint_params);
        mRedPointIv.setImageResource(ResourceMan.getDrawableId(mContext, "a1_sdk_floatview_redpoint"));
        mRedPointIv.setVisibility(View.VISIBLE);
        mRootFloatView.addView(mRedPointIv);

		// Posted to the menu view's queue so the menu is filled only after the views above are in
		// place.
		mMenuView.post(new Runnable() {
			@Override
			public void run() {
				initMenuData();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mNowX = event.getRawX();
		// The status bar height is removed so the value matches the window y used in
		// updateViewPosition.
		mNowY = event.getRawY() - ScreenUtils.getStatusHeight(mContext);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Cancels a pending half-hide so the icon does not change mid-gesture.
				destory();
				isMove = false;
	            mTouchStartX = event.getX();
	            mTouchStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Local coordinates are compared with the press point; for example, a press at
				// (10,10) and a move to (35,12) gives dx = -25, past -20, so it is a drag.
				if (mTouchStartY - event.getY() > MOVE_DISTANCE || mTouchStartY - event.getY() < -MOVE_DISTANCE
						|| mTouchStartX - event.getX() > MOVE_DISTANCE || mTouchStartX - event.getX() < -MOVE_DISTANCE) {
					// Restores the full icon in case the button was half-hidden, and closes an
					// open menu since the menu would not follow the drag.
					mSuspendIv.setImageResource(ResourceMan.getDrawableId(mContext, "a1_sdk_floatview_logo"));
					isMove = true;
					if (isAddedMenu) {
						isAddedMenu = false;
						mMenuView.setVisibility(View.GONE);
					}
					updateViewPosition();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The side is decided from x before suspendMoveEnd snaps it, and the snap uses the
				// same half-width rule.
				judgePosition();
				// A release within 20 px is a tap and toggles the menu; changeMenuState still
				// refuses to open the menu if this gesture moved earlier (isMove).
				if (mTouchStartY - event.getY() > MOVE_DISTANCE || mTouchStartY - event.getY() < -MOVE_DISTANCE
						|| mTouchStartX - event.getX() > MOVE_DISTANCE || mTouchStartX - event.getX() < -MOVE_DISTANCE) {
					mTouchStartY = 0;
					mTouchStartX = 0;
				} else {
					changeMenuState();
				}
				// Runs after changeMenuState so timerAgain sees the new isAddedMenu and picks the
				// 10 s delay while the menu is open.
				suspendMoveEnd();
				isCling = false;
				break;
		}
		return true;
	}
    
    // 展开与隐藏菜单
	public void changeMenuState() {
		if (isAddedMenu) {
			// Closing is finished by invokeAnim's end callback, which hides the menu and calls
			// show().
			isAddedMenu = false;
	        invokeAnim(false);
		} else {
			if (!isMove) {
				if (position == LEFT) {
					// The menu shares the button's y; on the right its x is screen width minus
					// menu width, e.g. 1080 - 400 = 680.
					mMenuViewParams.y = mWindowParams.y;
					mMenuViewParams.x = 0;
				} else if (position == RIGHT) {
					mMenuViewParams.y = mWindowParams.y;
					mMenuViewParams.x = mScreenWidth - mMenuView.getWidth();
				}
				// Reorders items so the logo sits on the button's side before the open animation
				// starts.
				reverseMenuView(mWindowParams.x, (LinearLayout) mMenuView.getChildAt(0));
                invokeAnim(true);
				updateLayout(mMenuView, mMenuViewParams);
				isAddedMenu = true;
			}
		}
	}
	
	// 更新悬浮框坐标
	private void updateViewPosition() {
		// Example: raw (500, 800), status bar 60 and press offset (20, 25) give x = 480 and y =
		// 715, then clamping applies.
		mWindowParams.x = (int) (mNowX - mTouchStartX);
		mWindowParams.y = (int) (mNowY - mTouchStartY);
		viewMoveRestrict();
		updateLayout(FloatView.this, mWindowParams);
	}
	
	// 更新Layout
	private void updateLayout(View view, WindowManager.LayoutParams params) {
		if (view != null && params != null) {
			try {
				mWindowManager.updateViewLayout(view, params);
			} catch (Exception e) {
				// 更新失败时先添加视图再更新
				mWindowManager.addView(view, params);
				mWindowManager.updateViewLayout(view, params);
			}
		}
	}

	// 控制悬浮按钮不能移出屏幕
	private void viewMoveRestrict() {
		// Keeps x and y within 0 and the screen size minus 50dp; with width 1080 and 50dp = 150
		// px, x is capped at 930.
		if (mWindowParams.x > mScreenWidth - ScreenUtils.dpToPx(mContext, 50)) {
			mWindowParams.x = mScreenWidth - ScreenUtils.dpToPx(mContext, 50);
		} else if (mWindowParams.x <= 0) {
			mWindowParams.x = 0;
		}
		if (mWindowParams.y >= mScreenHeigh - ScreenUtils.dpToPx(mContext, 50)) {
			mWindowParams.y = mScreenHeigh - ScreenUtils.dpToPx(mContext, 50);
		} else if (mWindowParams.y <= 0) {
			mWindowParams.y = 0;
		}
	}
	
	// 直接获取屏幕像素,移动贴近边框
	public void suspendMoveEnd() {
		// Compares the button's left x, not its centre, with half the width: x = 500 on a 1080
		// screen snaps to 0, and x = 600 snaps to 930 when 50dp = 150 px.
		if (mScreenWidth / 2 > mWindowParams.x) {
			mWindowParams.x = 0;
		} else {
			mWindowParams.x = mScreenWidth - ScreenUtils.dpToPx(mContext , 50);
		}
		updateLayout(this, mWindowParams);
		timerAgain();
	}

	private void timerAgain() {
		if (handler != null) {
			// Removing first keeps at most one half-hide pending however often this runs.
			handler.removeCallbacks(clingBoundaryRunnable);
			if (isAddedMenu) {
				handler.postDelayed(clingBoundaryRunnable, LONG_TIME);
			} else {
				handler.postDelayed(clingBoundaryRunnable, TIME);
			}
		}
	}

	private void judgePosition() {
		if (mScreenWidth / 2 > mWindowParams.x) {
			position = LEFT;
		} else {
			position = RIGHT;
		}
	}

	// 将悬浮按钮贴近边框
	protected Runnable clingBoundaryRunnable = new Runnable() {

		@Override
		public void run() {
			if (isAddedMenu) {
				isAddedMenu = false;
				mMenuView.setVisibility(View.GONE);
			}
			suspendClingBoundary();
		}
	};

	// 将悬浮按钮贴近边框:若停留时无操作，则隐藏半个悬浮按钮图标
	private void suspendClingBoundary() {
		// show() cancels this timer and posts a new one after TIME, so the half-hide repeats every
		// TIME ms until a touch, hide() or destory() cancels it.
		show();
		if (position == LEFT) {
			mSuspendIv.setImageResource(ResourceMan.getDrawableId(mContext, "a1_sdk_floatview_logo_hide_left"));
		} else if (position == RIGHT) {
			mSuspendIv.setImageResource(ResourceMan.getDrawableId(mContext, "a1_sdk_floatview_logo_hide_right"));
		}
		refreshFloatLogo();
		updateLayout(this, mWindowParams);
		isCling = true;
	}

    /**
     * Moves the inner wrapper to the edge side so the half icon lines up with the screen edge, and
     * moves the red dot to the inner top corner.
     */
    private void refreshFloatLogo() {
        FrameLayout.LayoutParams root_params = (FrameLayout.LayoutParams) mRootFloatView.getLayoutParams();
        FrameLayout.LayoutParams redPoint_params =  (FrameLayout.LayoutParams) mRedPointIv.getLayoutParams();
        if (position == RIGHT) {
            root_params.gravity = Gravity.RIGHT;
            redPoint_params.gravity = Gravity.LEFT | Gravity.TOP;
            redPoint_params.setMargins(ScreenUtils.dpToPx(mContext, 5), ScreenUtils.dpToPx(mContext, 5), 0, 0);
        } else if (position == LEFT) {
            root_params.gravity = Gravity.LEFT;
            redPoint_params.gravity = Gravity.RIGHT | Gravity.TOP;
            redPoint_params.setMargins(0, ScreenUtils.dpToPx(mContext, 5), ScreenUtils.dpToPx(mContext, 5), 0);
        }
        mRootFloatView.setLayoutParams(root_params);
        mRedPointIv.setLayoutParams(redPoint_params);
    }

	private void initMenuData() {
		// Adds the default items only when the menu layout has at most one child, so later calls
		// do not add duplicates; the layout is updated in either case.
		if (mMenuView.getSuspendMenuLayout().getChildCount() <= 1) {
			initMenuDefaultData();
			mMenuView.invalidate();
		}
        updateLayout(mMenuView, mMenuViewParams);
	}

	private void initMenuDefaultData() {
		// Arguments are the normal drawable, the pressed drawable and a tag; reverseMenuView finds
		// the logo by the tag "logo".
		mMenuView.addMenuChild("a1_sdk_floatview_menu_logo", "a1_sdk_floatview_menu_logo", "logo");
	    mMenuView.addMenuChild("a1_sdk_floatview_user", "a1_sdk_floatview_user_press", "user");
		mMenuView.addMenuChild("a1_sdk_floatview_ac", "a1_sdk_floatview_ac_press", "ac");
		mMenuView.addMenuChild("a1_sdk_floatview_fb", "a1_sdk_floatview_fb_press", "fb");
		mMenuView.addMenuChild("a1_sdk_floatview_service", "a1_sdk_floatview_service_press", "service");
		mMenuView.addMenuChild("a1_sdk_floatview_setting", "a1_sdk_floatview_setting_press", "setting");
	}
	// 判断菜单子项是否需要翻转
	private void reverseMenuView(int x, ViewGroup viewGroup) {
		int currrentPosition = LEFT;
		if (mScreenWidth / 2 < x) {
			currrentPosition = RIGHT;
		} 
		// Already ordered for this side, so no views are moved.
		if (mLastPosition == currrentPosition) {
			return;
		}
		int count = viewGroup.getChildCount();
		if (count == 0) {
			return;
		}
		ArrayList<View> buttons = new ArrayList<>();
		ArrayList<Integer> indexs = new ArrayList<>();
         
		for (int i = 0; i < count; i++) {
			View child = viewGroup.getChildAt(i);
			buttons.add(child);
			indexs.add(i);
		}
		// Moves only the logo, to the end on the right or the start on the left, and keeps the
		// others in order: [logo, user, ac, fb, service, setting] becomes [user, ac, fb, service,
		// setting, logo].
		View logo = viewGroup.findViewWithTag("logo");
		buttons.remove(logo);
		if (currrentPosition == RIGHT) {
			buttons.add(logo);
		} else {
			buttons.add(0, logo);
		}
		
		// Each view is removed and re-added at index i in ascending order, so when the loop ends
		// the children match the buttons list.
		for (int i = 0; i < indexs.size(); i++) {
			viewGroup.removeView(buttons.get(i));
			viewGroup.addView(buttons.get(i), indexs.get(i));
		}
		mLastPosition = currrentPosition;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// show() posts a half-hide, so it is removed right after and posted again once the new
		// position is set.
		show();
		handler.removeCallbacks(clingBoundaryRunnable);
        // Its width and height are replaced just below; the call still refreshes
        // activityContentView and sets mPreScreenWidth from it.
        getSreenSize();
		// The content view is laid out for the new orientation only later: its new size comes from
		// the new configuration.
		mScreenWidth = ScreenUtils.dpToPx(mContext, newConfig.screenWidthDp);
		mScreenHeigh = ScreenUtils.dpToPx(mContext, newConfig.screenHeightDp);
		
		int oldX = mWindowParams.x;
		int oldY = mWindowParams.y;
		boolean isChanged = false;
		
		// After rotation the old y may put the button below the new screen height; clamp it so the
		// button stays visible.
		if (oldY > mScreenHeigh - ScreenUtils.dpToPx(mContext, 50)) {
			oldY = mScreenHeigh - ScreenUtils.dpToPx(mContext, 50);
			isChanged = true;
		}
		
		// In both orientations a right-side button is pinned to the new right edge using this
		// view's current width, while a left-side button keeps its old x; y changes only when it
		// was clamped.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (position == RIGHT) {
				if (isChanged) {
					mWindowParams.x = mScreenWidth - getWidth();
					mWindowParams.y = oldY;
				} else {
					mWindowParams.x = mScreenWidth - getWidth();
				}
			} else {
                mWindowParams.x = oldX;
                mWindowParams.y = oldY;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (position == RIGHT) {
				if (isChanged) {
					mWindowParams.x = mScreenWidth - getWidth();
					mWindowParams.y = oldY;
				} else {
					mWindowParams.x = mScreenWidth - getWidth();
				}
			} else {
                mWindowParams.x = oldX;
                mWindowParams.y = oldY;
			}
			break;
		}
		updateLayout(this, mWindowParams);
		handler.postDelayed(clingBoundaryRunnable, TIME);
	}
	
	/**
	 * Only cancels the pending half-hide; the windows are left as they are.
	 */
	public void destory() {
		handler.removeCallbacks(clingBoundaryRunnable);
	}
	
	public void show() {
		Log.e(TAG, "----------------show-----------------");
		destory();
		if (mMenuView.getVisibility() == View.VISIBLE) {
			mMenuView.setVisibility(View.GONE);
		}
		// Hides the red dot only when both manager flags are 0; nothing here makes it visible
		// again.
		if (mFloatViewManagerImpl.getAc_state_flag() == 0 && mFloatViewManagerImpl.getFb_state_flag() == 0) {
		    mRedPointIv.setVisibility(View.GONE);
		}
		if (mSuspendIv != null) {
			mSuspendIv.setImageResource(ResourceMan.getDrawableId(mContext, "a1_sdk_floatview_logo"));
		}
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
        if (mRootFloatView.getVisibility() != View.VISIBLE){
            mRootFloatView.setVisibility(View.VISIBLE);
        }
		// Always the short delay, even if a menu was open, because the menu has just been hidden.
		handler.postDelayed(clingBoundaryRunnable, TIME);
        // Creates the watcher only once; later calls do nothing until hide() disposes it.
        initWatcher(mContext);
	}
    
	public void hide() {
		Log.e(TAG, "----------------hide-----------------");
		destory();
		// Clears the menu and drag flags so the next tap after show() opens the menu.
		isAddedMenu = false;
		isMove = false;
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
		if (mRootFloatView.getVisibility() == View.VISIBLE){
            mRootFloatView.setVisibility(View.GONE);
        }
		if (mMenuView.getVisibility() == View.VISIBLE) {
			mMenuView.setVisibility(View.GONE);
		}
        disposeWatcher();
	}

	//isShow:true 展开   false 收起
	private void invokeAnim(final boolean isShow) {
		// Scales only the x axis of the menu's first child, anchored at the bottom of the button's
		// side: pivot x is 0 on the left and 1 on the right, based on mLastPosition.
		final View targetView = mMenuView.getChildAt(0);
        float pivotXValue = 0.0f;
        float pivotYValue = 1.0f;
        if (mLastPosition == RIGHT) {
            pivotXValue = 1.0f;
        }
        ScaleAnimation scaleAnimation;
		if (!isShow) {
            scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, pivotXValue, ScaleAnimation.RELATIVE_TO_SELF, pivotYValue);
		} else {
			scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, pivotXValue, ScaleAnimation.RELATIVE_TO_SELF, pivotYValue);
		}
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(350);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (isShow) {
					// While the menu is open, the floating button itself is gone.
					setVisibility(View.GONE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				targetView.clearAnimation();
				// After the close animation, the menu is hidden and show() brings the button back
				// and restarts the half-hide timer.
				if (!isShow) {
					mMenuView.setVisibility(View.GONE);
                    show();
				}
			}
		});
		targetView.startAnimation(scaleAnimation);
		if (isShow) {
			mMenuView.show();
		} else {
			// Fades the button content in over the same 350 ms as the menu collapses.
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		    fadeIn.setDuration(350);
		    mRootFloatView.startAnimation(fadeIn);
		}
	}
    
    /**
     * 浮标显示后置为true,否则置为false
     */
    public boolean isShowing() {
        return isShowing;
    }
    
    /**
     * 浮标显示后置为true,否则置为false
     */
    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    private ViewSizeWatcher mWatcher;

    private void initWatcher(Context context){
        // Registers only when getSreenSize found the content view.
        if (activityContentView != null && mWatcher == null) {
            mWatcher = new ViewSizeWatcher(activityContentView);
            mWatcher.setOnViewSizeChangedListener(this);
            mWatcher.setup();
        }
    }
    
    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            mWatcher = null;
        }
    }
    
    @Override
    public void onViewSizeChanged(View view, int w, int h) {
    	
        // Acts only when the content width differs from the last handled width and the usable
        // screen width differs from the real one; a narrower content view takes the usable width
        // and a wider one the real width.
        int[] screenSizes = ScreenUtils.getScreenSize(mWindowManager);
        int[] realScreenSizes = ScreenUtils.getRealScreenSize(mWindowManager);
        if (mPreScreenWidth != w && screenSizes[0] != realScreenSizes[0]) {
            if (w < mPreScreenWidth) {
                mScreenWidth = screenSizes[0];
            } else {
                mScreenWidth = realScreenSizes[0];
            }
            // While not showing, mPreScreenWidth stays unchanged, so the same change is handled on
            // a later resize.
            if (isShowing()) {
                if (isAddedMenu) {
                    // An open menu is moved to the new edge position before the button snaps with
                    // the updated width.
                    if (position == LEFT) {
                        mMenuViewParams.y = mWindowParams.y;
                        mMenuViewParams.x = 0;
                    } else if (position == RIGHT) {
                        mMenuViewParams.y = mWindowParams.y;
                        mMenuViewParams.x = mScreenWidth - mMenuView.getWidth();
                    }
                    updateLayout(mMenuView, mMenuViewParams);
                }
                suspendMoveEnd();
                mPreScreenWidth = w;
            }
        }
	}
}
