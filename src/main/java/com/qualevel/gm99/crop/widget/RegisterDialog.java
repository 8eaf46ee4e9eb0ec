/*
 * Shows a registration dialog with account, password and confirm fields, plus agree and record
 * toggles. The dialog is its own click and text listener: text changes enable the register button
 * only while all three fields hold text, and clicks either flip one of the two flags or pass
 * service, privacy, record and register events to the IRegisterDialogAction given by the caller.
 * register checks agreement and the password pair, then passes on the trimmed account and password
 * and closes. The record flag is loaded from and saved to ApplicationPrefUtils, and the overridden
 * dismiss hides the soft keyboard before closing.
 */
package com.qualevel.gm99.crop.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.StringVerifyUtil;

/**
 * Register dialog class
 */
public class RegisterDialog extends Dialog implements View.OnClickListener, TextWatcher {
    private EditText etRegisterAccount;
    private EditText etRegisterPassword;
    private EditText etConfirmPassword;
    private ImageView ivAgree;
    private ImageView ivRecord;
    private TextView tvService;
    private TextView tvPrivacy;
    private TextView tvAgreeText;
    private TextView tvRecordText;
    private Button btnRegister;
    /**
     * isAgree starts true, so agreement is preselected; the initial isRecord value is replaced in
     * initView by the stored preference.
     */
    private boolean isAgree = true;
    private boolean isRecord = true;
	/* IRegisterDialogAction for Activity */
	private IRegisterDialogAction mIDialogInstance = null;
    // CustomProgressDialog
    private CustomProgressDialog dialog;
    
    private Context mContext;
    
    /**
     * registeredDialog interface class
     */
    public interface IRegisterDialogAction {
	/** Show Service */
	void showServiceAction();
	
	/** Show Privacy Action */
	void showPrivacyAction();
	
	/** Register Action */
	void doRegisterAction(String username, String password);
	
	/** Set record state (on/off) */
	void setRecordView(boolean isOpen);
	
    }
    
    /**
     * init runs in the constructor, so all views and listeners exist before the dialog is shown;
     * the action is called on clicks without a null check, so it must be non-null.
     */
    public RegisterDialog(Context context, CustomProgressDialog dialog, IRegisterDialogAction action) {
	super(context, ResourceMan.getStyleId(context, "dialog_style"));
	this.mContext = context;
	this.mIDialogInstance = action;
	init();
    }
    
    @Override
    public void onClick(View v) {
	// The icon and its label both flip the same flag; the agree flag lives only in memory, while
	// each record toggle is saved to preferences and reported to the action.
	if (v.equals(ivAgree) || v.equals(tvAgreeText)) {
		isAgree = this.isAgree ? false : true;
		ivAgree.setSelected(isAgree);
	} else if (v.equals(ivRecord) || v.equals(tvRecordText)) {
	    isRecord = this.isRecord ? false : true;
	    ivRecord.setSelected(isRecord);
	    ApplicationPrefUtils.setPREFIX_RECORD(mContext, isRecord);
	    mIDialogInstance.setRecordView(isRecord);
	} else if (v.equals(tvService)) {
	    mIDialogInstance.showServiceAction();
	} else if (v.equals(tvPrivacy)) {
	    mIDialogInstance.showPrivacyAction();
	} else if (v.equals(btnRegister)) {
	    register();
	}
    }
    
    @Override
    public void afterTextChanged(Editable s) {
	// One watcher serves all three fields, so every field is checked whichever one changed;
	// whitespace-only text counts as filled here, although register trims it and then does
	// nothing.
	if (TextUtils.isEmpty(etRegisterAccount.getText()) || TextUtils.isEmpty(etRegisterPassword.getText())
		|| TextUtils.isEmpty(etConfirmPassword.getText())) {
	    btnRegister.setEnabled(false);
	    btnRegister.setTextColor(mContext.getResources().getColor(ResourceMan.getColorId(mContext, "gray")));
	} else {
	    btnRegister.setEnabled(true);
	    btnRegister.setTextColor(mContext.getResources().getColor(ResourceMan.getColorId(mContext, "orange")));
	}
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    
    private void register() {
	// Without agreement a toast asks for it and nothing is sent.
	if (isAgree) {
	    String username = etRegisterAccount.getText().toString().trim();
	    String password = etRegisterPassword.getText().toString().trim();
	    String surePassword = etConfirmPassword.getText().toString().trim();
	    
	    // If any field is empty after trimming, the method returns with no message and the dialog
	    // stays open.
	    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(surePassword)) {
		// The password pair check is left to StringVerifyUtil.isPasswdLegal; on failure focus
		// moves to the confirm field, a toast is shown, and the dialog stays open.
		if (!StringVerifyUtil.isPasswdLegal(password, surePassword)) {
		    etConfirmPassword.requestFocus();
		    Toast.makeText(mContext, ResourceMan.getStringId(mContext, "sdk_error_cpasswd"),
			    Toast.LENGTH_SHORT).show();
		    return;
		}

		// Only the password is passed on, not the confirm value, and the dialog closes after the
		// callback returns.
		mIDialogInstance.doRegisterAction(username, password);
		dismiss();
	    }
	} else {
	    CommonUtils.showToast(mContext,
		    mContext.getString(ResourceMan.getStringId(mContext, "dialog_agreement_text")));

	}
    }
    
    /**
     * Inflates and sets up the dialog layout
     */
    private void init() {
	View view = LayoutInflater.from(mContext).inflate(
		ResourceMan.getLayoutId(mContext, "sdk_dialog_register"), null);
	initView(view);
	setContentView(view);
	// Tapping outside also closes the dialog through the overridden dismiss, so the keyboard is
	// hidden in that case too.
	setCanceledOnTouchOutside(true);
	getWindow().setWindowAnimations(ResourceMan.getStyleId(mContext, "dialog_anim"));
    }
    
    private void initView(View view) {
	etRegisterAccount = (EditText) view.findViewById(ResourceMan.getResourceId(mContext, "etRegisterAccount"));
	etRegisterPassword = (EditText) view.findViewById(ResourceMan.getResourceId(mContext, "etRegisterPassword"));
	etConfirmPassword = (EditText) view.findViewById(ResourceMan.getResourceId(mContext, "etConfirmPassword"));
	ivAgree = (ImageView) view.findViewById(ResourceMan.getResourceId(mContext, "ivAgree"));
	ivRecord = (ImageView) view.findViewById(ResourceMan.getResourceId(mContext, "ivRecord"));
	tvService = (TextView) view.findViewById(ResourceMan.getResourceId(mContext, "tvService"));
	tvPrivacy = (TextView) view.findViewById(ResourceMan.getResourceId(mContext, "tvPrivacy"));
		tvAgreeText = (TextView) view.findViewById(ResourceMan.getResourceId(mContext, "tv_agree_text"));
		tvRecordText = (TextView) view.findViewById(ResourceMan.getResourceId(mContext, "tv_record_info"));
		btnRegister = (Button) view.findViewById(ResourceMan.getResourceId(mContext, "btnRegister"));
	
	 // The agree icon starts selected, the record icon follows the stored preference, and the
	 // register button stays disabled until afterTextChanged finds all three fields filled.
	 ivAgree.setSelected(isAgree);
	isRecord = ApplicationPrefUtils.getPREFIX_RECORD(mContext);
	ivRecord.setSelected(isRecord);
	btnRegister.setEnabled(false);
    
	etRegisterAccount.addTextChangedListener(this);
	etRegisterPassword.addTextChangedListener(this);
	etConfirmPassword.addTextChangedListener(this);
	
	ivAgree.setOnClickListener(this);
	ivRecord.setOnClickListener(this);
	tvService.setOnClickListener(this);
	tvPrivacy.setOnClickListener(this);
	tvAgreeText.setOnClickListener(this);
	tvRecordText.setOnClickListener(this);
	btnRegister.setOnClickListener(this);
    }
    
    /** Close Keyboard */
    @Override
    public void dismiss() {
	// The keyboard is hidden only when one of the fields has focus; each field's window token is
	// used, and focus is cleared before the dialog closes.
	if (etRegisterAccount.hasFocus() || etRegisterPassword.hasFocus() || etConfirmPassword.hasFocus()) {
	    InputMethodManager inputmanger = (InputMethodManager) mContext
		    .getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputmanger.hideSoftInputFromWindow(etRegisterAccount.getWindowToken(), 0);
	    inputmanger.hideSoftInputFromWindow(etRegisterPassword.getWindowToken(), 0);
	    inputmanger.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
	    etRegisterAccount.clearFocus();
	    etRegisterPassword.clearFocus();
	    etConfirmPassword.clearFocus();
	}
	super.dismiss();
    }
}
