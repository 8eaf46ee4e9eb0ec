/*
 * Builds the float button's menu as a FrameLayout holding one horizontal row, and addMenuChild
 * appends square image items to it, each tagged with a name. A tap goes to onClick. The "logo" tag
 * toggles the menu through the current FloatView; any other tag is mapped to a Constant button
 * code, and onButton then opens a web page, the chat screen or the social center, or shows a
 * dialog asking whether to hide the float button. The view's context must be an Activity, because
 * onClick casts it to one to start those screens.
 */
package com.qualevel.gm99.crop.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.gm99.crop.activity.ChatActivity;
import com.qualevel.gm99.crop.activity.WebViewActivity;
import com.qualevel.gm99.crop.data.SerializableMap;
import com.qualevel.gm99.crop.floatview.FloatViewManager;
import com.qualevel.gm99.crop.floatview.model.RoleData;
import com.qualevel.gm99.crop.framework.AtlasGM99SDKApi;
import com.qualevel.gm99.crop.utils.Constant;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.ScreenUtils;
import com.qualevel.gm99.crop.utils.WebViewUtils;
import com.qualevel.gm99.crop.widget.CustomDialog;

/**
 * The float button's menu: child 0 is the row of items (the logo next to the button, then user
 * center, events, social center, customer chat and setting). A tap on an item opens what its
 * button code stands for.
 */
public class MenuView extends FrameLayout implements View.OnClickListener {

    private LinearLayout mMenuLayout;

    public MenuView(Context context) {
        super(context);
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        mMenuLayout.setBackgroundColor(0xCC303030);
        // The row wraps its items, so the menu grows with each item added.
        addView(mMenuLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until the button is tapped.
        setVisibility(View.GONE);
    }

    /**
     * Exposes the row itself, e.g. for measuring it or for adding items outside addMenuChild.
     */
    public ViewGroup getSuspendMenuLayout() {
        return mMenuLayout;
    }

    /** Adds an item drawn with the normal drawable, and the pressed one while pressed. */
    public void addMenuChild(String normalDrawableName, String pressedDrawableName, String tag) {
        Context context = getContext();
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added before the empty state set. A StateListDrawable uses the
        // first entry that matches, and the empty set matches every state, so in the other order
        // the pressed image would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources()
                .getDrawable(ResourceMan.getDrawableId(context, pressedDrawableName)));
        drawable.addState(new int[]{}, context.getResources()
                .getDrawable(ResourceMan.getDrawableId(context, normalDrawableName)));
        ImageView item = new ImageView(context);
        item.setImageDrawable(drawable);
        // onClick and buttonCode dispatch on this tag. It must be one of "logo", "user", "ac",
        // "fb", "service" or "setting" for a tap to open anything.
        item.setTag(tag);
        item.setOnClickListener(this);
        // Each item is 50 dp square, converted to pixels for this screen; items appear in the row
        // in the order they are added.
        int size = ScreenUtils.dpToPx(context, 50);
        mMenuLayout.addView(item, new LinearLayout.LayoutParams(size, size));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Throws ClassCastException if the menu was built with a context that is not an Activity.
        Activity activity = (Activity) getContext();
        String tag = (String) v.getTag();
        if ("logo".equals(tag)) {
            // The logo stands in for the button while the menu is open: a tap closes the menu.
            FloatView floatView = FloatViewManager.getInstance(activity).getFloatView();
            if (floatView != null) {
                floatView.changeMenuState();
            }
            return;
        }
        onButton(activity, buttonCode(tag));
    }

    /**
     * Maps each tag to its button code; any other tag, including null, gives 0.
     */
    private static int buttonCode(String tag) {
        if ("user".equals(tag)) {
            return Constant.USER_CENTER_BUTTON;
        } else if ("ac".equals(tag)) {
            return Constant.AC_BUTTON;
        } else if ("fb".equals(tag)) {
            return Constant.FB_BUTTON;
        } else if ("service".equals(tag)) {
            return Constant.SERVICE_CHAT_BUTTON;
        } else if ("setting".equals(tag)) {
            return Constant.SETTING_BUTTON;
        }
        return 0;
    }

    private void onButton(final Activity activity, int button) {
        // CONFIRM_HIDE_SDK_BUTTON never comes from a tag; only the hide dialog's confirm button
        // passes it.
        switch (button) {
            case Constant.USER_CENTER_BUTTON: {
                // The user center page with its parameters, as the facade opens it; no webType,
                // since the game asked for no show or dismiss callback here.
                Intent intent = new Intent(activity, WebViewActivity.class);
                SerializableMap serializableMap = new SerializableMap();
                // The parameter map is copied into the SerializableMap and sent as the
                // "requestData" extra, which is how the page receives its parameters.
                serializableMap.setMap(WebViewUtils.getParamsMap(activity, WebViewUtils.WebType.CENTER));
                intent.putExtra("requestData", serializableMap);
                activity.startActivity(intent);
                break;
            }
            case Constant.AC_BUTTON: {
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The events page gets only its fixed URL in the "url" extra, with no parameter
                // map.
                intent.putExtra("url", Constant.AC_URL);
                activity.startActivity(intent);
                break;
            }
            case Constant.FB_BUTTON: {
                RoleData role = FloatViewManager.getInstance(activity).getRoleData();
                // When no role has been reported yet, the server code, role id and role name are
                // all passed as null.
                new AtlasGM99SDKApi().sqSDKPresentFacebookSocialCenter(activity,
                        role == null ? null : role.getServerCode(),
                        role == null ? null : role.getRoleId(),
                        role == null ? null : role.getRoleName());
                break;
            }
            case Constant.SERVICE_CHAT_BUTTON: {
                Intent intent = new Intent(activity, ChatActivity.class);
                SerializableMap serializableMap = new SerializableMap();
                // Follows the same map-in-extra route as the user center, but with the CHAT
                // parameters and the chat activity.
                serializableMap.setMap(WebViewUtils.getParamsMap(activity, WebViewUtils.WebType.CHAT));
                intent.putExtra("requestData", serializableMap);
                activity.startActivity(intent);
                break;
            }
            case Constant.SETTING_BUTTON:
                showHideConfirmDialog(activity);
                break;
            case Constant.CONFIRM_HIDE_SDK_BUTTON:
                // Only hides the button; it stays attached, and the next showFloatView shows it
                // again while a user is logged in.
                FloatViewManager.getInstance(activity).hideFloatView();
                break;
            default:
                break;
        }
    }

    /** Asks whether to hide the float button; the confirm button hides it. */
    private void showHideConfirmDialog(final Activity activity) {
        final CustomDialog dialog = new CustomDialog(activity, ResourceMan.getStyleId(activity, "MyDialog"));
        dialog.showDialog(ResourceMan.getLayoutId(activity, "ujoy_charge_dialog"), new CustomDialog.ICustomDialog() {
            @Override
            public void showWindowDetail(Window window) {
                ((TextView) window.findViewById(ResourceMan.getResourceId(activity, "title")))
                        .setText(ResourceMan.getStringId(activity, "float_hide_title"));
                // The confirm and cancel buttons are looked up by their resource names in the
                // shared dialog layout and relabeled with the float_hide strings.
                Button confirm = (Button) window.findViewById(ResourceMan.getResourceId(activity, "googleplay_recharge"));
                confirm.setText(ResourceMan.getStringId(activity, "float_hide_confirm"));
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, and then the hide goes through onButton
                        // in the same way as a menu tap.
                        dialog.dismissDialog();
                        onButton(activity, Constant.CONFIRM_HIDE_SDK_BUTTON);
                    }
                });
                Button cancel = (Button) window.findViewById(ResourceMan.getResourceId(activity, "third_payment_recharge"));
                cancel.setText(ResourceMan.getStringId(activity, "float_hide_cancel"));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Any key, not only back, closes the dialog; returning false reports the key as
                // not handled.
                dialog.dismissDialog();
                return false;
            }
        });
    }
}
