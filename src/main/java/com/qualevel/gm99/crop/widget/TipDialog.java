/*
 * Shows a privacy policy page in a WebView inside a dialog with buttons to accept or leave.
 * Confirm records that privacy was accepted and closes; cancel closes the dialog and finishes the
 * host, so the context passed in must be an Activity.
 */
package com.qualevel.gm99.crop.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.ResourceMan;

/**
 * Notice Dialog
 */
public class TipDialog extends Dialog {

	// ui
	private WebView tvContent;
	private Button btnConfirm;
	private Button btnCancel;
	
	private Context mContext;
	
	public TipDialog(Context context) {
		super(context, ResourceMan.getStyleId(context, "dialog_style"));
		this.mContext = context;
		initViewElement();
        initDialogData();
	}

	private void initViewElement() {
		View mDialogView = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext, "sdk_dialog_tip"), null);
		setContentView(mDialogView);
		// Outside taps do not close the dialog, so the user has to choose one of the buttons.
		setCanceledOnTouchOutside(false);
		tvContent = (WebView) mDialogView.findViewById(ResourceMan.getResourceId(mContext, "tvContent"));
		
		btnConfirm = (Button) mDialogView.findViewById(ResourceMan.getResourceId(mContext, "btnConfirm"));
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				ApplicationPrefUtils.setPrivacyStatus(mContext,true);
				dismiss();
			}
		});
		btnCancel=(Button)mDialogView.findViewById(ResourceMan.getResourceId(mContext,"btnCancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				//close window
				Activity	activity=(Activity) mContext;
				activity.finish();
			}
		});
	}

    private void initDialogData() {
        // The page loads once, in the constructor, right after the views are found.
        tvContent.loadUrl("https://service.gamesdk.example/about/privacypolicy.html");
    }
}
