/*
 * Runs one in-app purchase for the product id in the launch extras and reports the outcome through
 * the shared purchase callback. onCreate first asks the server whether an alternative payment
 * route is open; a "1" result shows a chooser dialog, and anything else starts the billing helper.
 * After setup, the inventory query either consumes leftover owned purchases or signs and submits
 * an order, whose returned order id becomes the developer payload of the purchase flow. Each
 * consumed purchase is then posted to the goods-delivery endpoint. Failures go through
 * purchaseException, which finishes the screen and reports FAILED, while the listeners share
 * purchaseBundle, sendGoodEntity and callbackSku across the asynchronous steps.
 */
package com.qualevel.gm99.crop.googleplayV3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualevel.gamesdk.billing.libs.IabHelper;
import com.qualevel.gamesdk.billing.libs.IabHelper.IabAsyncInProgressException;
import com.qualevel.gamesdk.billing.libs.IabHelper.OnConsumeFinishedListener;
import com.qualevel.gamesdk.billing.libs.IabHelper.OnConsumeMultiFinishedListener;
import com.qualevel.gamesdk.billing.libs.IabHelper.OnIabPurchaseFinishedListener;
import com.qualevel.gamesdk.billing.libs.IabHelper.OnIabSetupFinishedListener;
import com.qualevel.gamesdk.billing.libs.IabHelper.QueryInventoryFinishedListener;
import com.qualevel.gamesdk.billing.libs.IabResult;
import com.qualevel.gamesdk.billing.libs.Inventory;
import com.qualevel.gamesdk.billing.libs.Purchase;
import com.qualevel.gamesdk.billing.libs.SkuDetails;
import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gamesdk.constant.StatusCode;
import com.qualevel.gm99.crop.activity.WebViewActivity;
import com.qualevel.gm99.crop.business.BussinessCallsUtils;
import com.qualevel.gm99.crop.data.HttpRequestEntity;
import com.qualevel.gm99.crop.data.RequestModel;
import com.qualevel.gm99.crop.data.SerializableMap;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.qualevel.gm99.crop.utils.DoRequestUtils;
import com.qualevel.gm99.crop.utils.NetUtil.DataCallback;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.WebViewUtils;
import com.qualevel.gm99.crop.utils.WebViewUtils.WebType;
import com.qualevel.gm99.crop.widget.CustomDialog;
import com.qualevel.gm99.crop.widget.CustomDialog.ICustomDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONObject;

public class GooglePlayV3Activity extends Activity {

	private static final String TAG = GooglePlayV3Activity.class
			.getSimpleName();
	/**
	 * Created in handleProcessIabHelper, so it stays null until the billing route is chosen; every
	 * listener below assumes it exists.
	 */
	private IabHelper mIabHelper;
	/**
	 * Product id requested by the caller, used both for the inventory query and for
	 * launchPurchaseFlow.
	 */
	private String purchaseSku;
	/**
	 * Launch extras, later extended in place with account, price and signature fields before being
	 * sent as the order request.
	 */
	private Bundle purchaseBundle;
	// 保证原子性,可见性
	private AtomicBoolean iabSetupStatus = null;
	/**
	 * Most recently built delivery request, kept so the retry button in
	 * sendGoodsCallbackWithFinish can resend the same body, timestamp and signature.
	 */
	private HttpRequestEntity sendGoodEntity;
	/**
	 * Sku of the delivery that ends the flow, echoed to the purchase callback on success.
	 */
	private String callbackSku;
	/**
	 * Billing public key read from SDK config; also reused when the chooser dialog restarts the
	 * billing route.
	 */
	private String googleKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceMan.getLayoutId(this, "sdk_activity_googlepay"));
		ImageView loadingView = (ImageView) findViewById(ResourceMan
				.getResourceId(this, "pay_loading_image"));
		// Fades the loading image from opaque to transparent and back forever, 800 ms per pass,
		// while the network and billing calls run.
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(loadingView,
				"alpha", 1f, 0f);
		objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
		objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
		animatorSet.play(objectAnimator);
		animatorSet.setDuration(800);
		animatorSet.start();

		Intent intent = getIntent();
		purchaseBundle = intent.getExtras();
		// String.valueOf turns a missing productId into the text "null" rather than a null
		// reference.
		purchaseSku = String.valueOf(purchaseBundle.get("productId"));

		// An empty or missing key ends the flow at once with PURCHASE_INIT_EXCEPTION, before any
		// network call.
		googleKey = AtlasGameSDK.reflectValueSDKConfigValue("GOOGLE_API_KEY");

		if (TextUtils.isEmpty(googleKey)) {
			Log.d(TAG,
					"------onCreate--------" + "reflectValueSDKConfigValue:"
							+ "GOOGLE_API_KEY" + " is null");
			purchaseException(StatusCode.PURCHASE_INIT_EXCEPTION, "GOOGLE_API_KEY is null", true);
			return;
		} else {
			// Only a result of "1" diverts to the chooser dialog; a null body, any other result or
			// a request error all fall through to billing.
			BussinessCallsUtils.doGetThirdPaymentStatus(this, purchaseBundle,
					new DataCallback<JSONObject>() {

						@Override
						public void callbackSuccess(JSONObject data) {
							if (data != null) {
								String result = data.optString("result");
								if ("1".equals(result)) {
									showChooseRechargeModeDialog(
											GooglePlayV3Activity.this,
											purchaseBundle);
									return;
								}
							}
							handleProcessIabHelper(googleKey);
						}

						@Override
						public void callbackError(String error) {
							handleProcessIabHelper(googleKey);
						}
					});
		}

	}

	private void handleProcessIabHelper(String googleKey) {
		// A fresh false flag is set before setup so onDestroy disposes the helper only once setup
		// has succeeded.
		iabSetupStatus = new AtomicBoolean(false);
		mIabHelper = new IabHelper(this, googleKey);
		mIabHelper.enableDebugLogging(true);
		// Setup is asynchronous; the rest of the flow continues in setupListener.
		mIabHelper.startSetup(setupListener);
	}

	/**
	 * Setup failure ends the flow; on success it queries details for exactly the one requested
	 * sku, with owned purchases included.
	 */
	OnIabSetupFinishedListener setupListener = new OnIabSetupFinishedListener() {

		@Override
		public void onIabSetupFinished(IabResult result) {
			// 当初始化billing 成功，再获取google play上的商品信息
			if (result.isFailure()) {
				Log.d(TAG,
						"---onIabSetupFinished---" + result.getMessage());
				purchaseException(StatusCode.PURCHASE_INIT_EXCEPTION, result.getMessage(), true);
			} else {
				// 设置成功，将成功标记置为true，在结束此页面时销毁iabhelper
				iabSetupStatus.compareAndSet(false, true);
				// The list holds only purchaseSku, so getSkuDetails below can return details for
				// no other product.
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(purchaseSku);

				try {
					mIabHelper.queryInventoryAsync(true, skuList, null,
							queryFinishedListener);
				} catch (IabAsyncInProgressException e) {
					// A query already in progress just closes the screen, without a call to the
					// purchase callback.
					finish();
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Decides between clearing existing purchases and starting a new order, based on what the
	 * inventory reports as owned.
	 */
	QueryInventoryFinishedListener queryFinishedListener = new QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {

			if (result.isFailure()) {
				Log.d(TAG, "---onQueryInventoryFinished---"+"result:" + result.getMessage());
				purchaseException(StatusCode.PURCHASE_QUERY_EXCEPTION, result.getMessage(), true);

			} else {

				// 有pending商品则消耗掉
				List<Purchase> purchasedList = inv.getAllPurchases();
				Log.d(TAG,
						"-----onQueryInventoryFinished----"
								+ purchasedList.toString());

				// When anything is owned, no new order is placed in this run; the owned items are
				// consumed and delivered instead.
				if (purchasedList.size() > 0) {
					Log.d(TAG,
							"-----onQueryInventoryFinished----"
									+ purchasedList.size());
					try {
						mIabHelper.consumeAsync(purchasedList,
								consumeMultiListener);
					} catch (IabAsyncInProgressException e) {
						finish();
						e.printStackTrace();
					}

				} else {
					// 当没有pending订单，则直接开启google pay
					String localCurrency = "";
					String localMoney = "";
					// Without details, currency and micros stay empty strings, which then add
					// nothing to the signed text below.
					SkuDetails skuDetails = inv.getSkuDetails(purchaseSku);
					Log.d(TAG,
							"---skuDetails---:"+skuDetails);
					if (skuDetails != null) {
						localCurrency = skuDetails.getCurrencyCode();
						localMoney = skuDetails.getPriceMicros();
					}

					String timeStamp = CommonUtils.getSystemTimeMillis();
					String userId = UserInformation.getInstance().getUserId();
					String secretKey = AtlasGameSDK
							.reflectValueSDKConfigValue("SECRETKEY");
					String loginAccount = UserInformation.getInstance()
							.getLOGIN_ACCOUNT();
					String gameId = AtlasGameSDK
							.reflectValueSDKConfigValue("PRODUCTID");
					String serverId = purchaseBundle.getString("serverId");
					String purchaseSku = GooglePlayV3Activity.this.purchaseSku;
					String outOrderID = purchaseBundle.getString("cpOrderId");
					// The MD5 input is the plain concatenation in this exact order, so reordering
					// or adding a field changes the signature; each field is joined with no
					// separator.
					String tmpData = secretKey + gameId + serverId
							+ loginAccount + purchaseSku + outOrderID
							+ localMoney + localCurrency + timeStamp;
					String sign = CommonUtils.getMd5EncryptionStr(tmpData);

					// These entries mutate purchaseBundle itself, so the same object carries both
					// the caller's fields and the signed order fields into the request.
					purchaseBundle.putString("loginAccount", loginAccount);
					purchaseBundle.putString("userId", userId);
					purchaseBundle.putString("localMoney", localMoney);
					purchaseBundle.putString("localCurrency", localCurrency);
					purchaseBundle.putString("sign", sign);
					purchaseBundle.putString("timeStamp", timeStamp);
					purchaseBundle.putString("gameId", gameId);
					purchaseBundle.putString("gameCode", AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
					HttpRequestEntity purchaseEntity = new HttpRequestEntity(purchaseBundle);

					Log.d(TAG,
							"---HttpRequestEntity---:"+purchaseEntity);
					// The order response is handled by orderCallback, which starts the real
					// purchase.
					DoRequestUtils.doRequest(
							GooglePlayV3Activity.this,
							orderCallback,
							new RequestModel("https://shop.example/google_play/submit",
									GooglePlayV3Activity.this, purchaseEntity));
				}

			}
		}
	};

	/**
	 * A result of 1 launches billing with the server order id; any other result reports the server
	 * message without the status code prefix.
	 */
	DataCallback<JSONObject> orderCallback = new DataCallback<JSONObject>() {

		@Override
		public void callbackSuccess(JSONObject data) {
			if (data.optInt("result") == 1) {

				// The order id is read from the nested data object and becomes the developer
				// payload, which asyncRequestSendGoods later sends back as orderId.
				String GoogleOrderId = data.optJSONObject("data").optString(
						"orderId");
				// If the helper was disposed while the order request was in flight, the screen
				// simply closes.
				if (mIabHelper != null && !mIabHelper.mDisposed) {
					System.out.println("-----mDisposed:"
							+ mIabHelper.mDisposed);
					try {
						// 188 is the request code for the billing activity; its result returns
						// through onActivityResult to handleActivityResult.
						mIabHelper
								.launchPurchaseFlow(
										GooglePlayV3Activity.this,
										purchaseSku,
										188,
										purchaseFinishedListener,
										GoogleOrderId);
					} catch (IabAsyncInProgressException e) {
						finish();
						e.printStackTrace();
					}
				} else {
					GooglePlayV3Activity.this.finish();
				}
			} else {
				CommonUtils.showToast(GooglePlayV3Activity.this,
						data.optString("msg"));
				Log.d(TAG, "获取order id 失败");
				purchaseException(StatusCode.SERVICE_EXCEPTION, data.optString("msg"), false);
			}
		}

		@Override
		public void callbackError(String error) {
			CommonUtils.showToast(GooglePlayV3Activity.this, error);
			purchaseException(StatusCode.NETWORK_EXCEPTION, error, true);
		}
	};

	/**
	 * Both the helper's own cancel code and the billing service's cancel code map to
	 * USER_CANCELED; every other failure maps to PURCHASE_BILLING_EXCEPTION.
	 */
	OnIabPurchaseFinishedListener purchaseFinishedListener = new OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED
						|| result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
					purchaseException(StatusCode.USER_CANCELED, "User Canceled", true);
				} else {
					purchaseException(StatusCode.PURCHASE_BILLING_EXCEPTION, result.getMessage(), true);
				}

			} else {
				try {
					// Consuming right after purchase lets the same sku be bought again; delivery
					// is requested only after consumption succeeds.
					mIabHelper.consumeAsync(info, consumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					finish();
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * A successful single consume always delivers with isOver true, so its delivery response
	 * finishes the screen.
	 */
	OnConsumeFinishedListener consumeFinishedListener = new OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isFailure()) {
				purchaseException(StatusCode.PURCHASE_CONSUME_EXCEPTION, result.getMessage(), true);
			} else {
				asyncRequestSendGoods(purchase, true);
			}
		}
	};

	/**
	 * Walks the results by index against the purchases list, so both lists are assumed to be the
	 * same length and order.
	 */
	OnConsumeMultiFinishedListener consumeMultiListener = new OnConsumeMultiFinishedListener() {

		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			int resultsSize = results.size();
			for (int i = 0; i < resultsSize; i++) {
				IabResult result = results.get(i);
				if (result.isFailure()) {
					Log.d(TAG, "OnConsumeMultiFinishedListener----"
							+ purchases.get(i).toString());
				} else {
					Log.d(TAG, "OnConsumeMultiFinishedListener----"
							+ "consume finished:"
							+ purchases.get(i).getSku());
					Purchase purchase = purchases.get(i);
					// Only the entry at the last index uses the finishing callback; with three
					// results, i equals 2 gives isOver true and indexes 0 and 1 use
					// sendGoodsCallback.
					boolean isOver = (i == resultsSize - 1);
					asyncRequestSendGoods(purchase, isOver);
				}
			}
		}

	};
	/**
	 * Handles deliveries that do not end the flow: success records the conversion but leaves the
	 * screen open.
	 */
	DataCallback<JSONObject> sendGoodsCallback = new DataCallback<JSONObject>() {

		@Override
		public void callbackSuccess(JSONObject data) {

			int i = data.optInt("result");
			if (i == 1) {
				Log.d(TAG, "发货成功");

				// adword 统计
				SharedPreferences sharedPreferences = getSharedPreferences(
						"InAppBillingCache", 0);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The flag defaults to true, so the conversion report with value "1.00" is sent
				// once per app install on the first successful delivery.
				Boolean firstPruchase = sharedPreferences.getBoolean(
						"firstPurchase", true);
				if (firstPruchase) {
					editor.putBoolean("firstPurchase", false);
					AdWordsConversionReporter.reportWithConversionId(
							getApplicationContext(),
							AtlasGameSDK
									.reflectValueSDKConfigValue("ADWORDS_APP_ID"),
							AtlasGameSDK
									.reflectValueSDKConfigValue("ADWORDS_PURCHASE_LABEL"),
							"1.00", true);
				}
				// Commit runs on every success, even when nothing was written.
				editor.commit();

			} else {

				purchaseException(StatusCode.SERVICE_EXCEPTION, data.optString("msg"), false);
				Log.d(TAG, "发货失败");
			}
		}

		@Override
		public void callbackError(String error) {
			CommonUtils.showToast(GooglePlayV3Activity.this, error);
			purchaseException(StatusCode.NETWORK_EXCEPTION, error, true);
		}

	};

	/**
	 * Builds a signed delivery request from the purchase's raw JSON, store signature and developer
	 * payload, and sends it to the callback endpoint.
	 */
	private void asyncRequestSendGoods(Purchase purchase, boolean isOver) {

		String timeStamp = CommonUtils.getSystemTimeMillis();
		String secretKey = AtlasGameSDK.reflectValueSDKConfigValue("SECRETKEY");
		// 发货时 orderId
		String purchaseData = purchase.getOriginalJson();
		String dataSignature = purchase.getSignature();
		String orderId = purchase.getDeveloperPayload();

		// Signature is MD5 over key, purchase JSON, store signature, order id and timestamp joined
		// in this order with no separators.
		String tmpData = secretKey + purchaseData + dataSignature + orderId
				+ timeStamp;
		String sign = CommonUtils.getMd5EncryptionStr(tmpData);

		Bundle paramsBundle = new Bundle();
		paramsBundle.putString("gameId",
				AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID"));
		paramsBundle.putString("productId", purchase.getSku());

		paramsBundle.putString("timeStamp", timeStamp);
		paramsBundle.putString("sign", sign);
		paramsBundle.putString("purchaseData", purchaseData);
		paramsBundle.putString("dataSignature", dataSignature);
		paramsBundle.putString("orderId", orderId);
		paramsBundle.putString("gameCode", AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));

		HttpRequestEntity entity = new HttpRequestEntity(paramsBundle);
		// Overwritten on every call, so after a multi-consume pass it holds the request built
		// last.
		sendGoodEntity = entity;
		// isOver selects the callback: the finishing one also records callbackSku and reports
		// success to the game.
		if (true == isOver) {
			callbackSku = purchase.getSku();
			DoRequestUtils.doRequest(GooglePlayV3Activity.this,
					sendGoodsCallbackWithFinish, new RequestModel(
							"https://shop.example/google_play/callback",
							GooglePlayV3Activity.this, entity));
		} else {
			DoRequestUtils
					.doRequest(
							GooglePlayV3Activity.this,
							sendGoodsCallback,
							new RequestModel(
									"https://shop.example/google_play/callback",
									GooglePlayV3Activity.this, entity));
		}

	}

	/**
	 * Final delivery handler: on success it closes the screen and reports SUCCESS with the
	 * delivered sku; on a network error it offers a retry.
	 */
	DataCallback<JSONObject> sendGoodsCallbackWithFinish = new DataCallback<JSONObject>() {

		@Override
		public void callbackSuccess(JSONObject data) {

			int i = data.optInt("result");
			if (i == 1) {
				Log.d(TAG, "发货成功");

				// adword 统计
				SharedPreferences sharedPreferences = getSharedPreferences(
						"InAppBillingCache", 0);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				Boolean firstPruchase = sharedPreferences.getBoolean(
						"firstPurchase", true);
				if (firstPruchase) {
					editor.putBoolean("firstPurchase", false);
					AdWordsConversionReporter.reportWithConversionId(
							getApplicationContext(),
							AtlasGameSDK
									.reflectValueSDKConfigValue("ADWORDS_APP_ID"),
							AtlasGameSDK
									.reflectValueSDKConfigValue("ADWORDS_PURCHASE_LABEL"),
							"1.00", true);
				}
				editor.commit();

				// finish only schedules closing, so the success callback below still runs.
				finish();

				Map<String, String> purhcaseInfo = new HashMap<String, String>();
				purhcaseInfo.put("productId", callbackSku);
				CallbackInstance.getInstance().getPurchaseCallback()
						.onResult(StatusCode.SUCCESS, purhcaseInfo);

			} else {

				purchaseException(StatusCode.SERVICE_EXCEPTION, data.optString("msg"), false);
				Log.d(TAG, "发货失败");
			}
		}

		@Override
		public void callbackError(String error) {
			CommonUtils.showToast(GooglePlayV3Activity.this, error);

			// The retry dialog appears only when a delivery request exists; otherwise the error
			// leaves just the toast.
			if (sendGoodEntity != null) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(
						GooglePlayV3Activity.this);
				mMaterialDialog
						.setTitle("網路錯誤")
						.setCanceledOnTouchOutside(true)
						.setMessage("遊戲伺服器數據傳送失敗，請切換到穩定的網路位置")
						.setPositiveButton("請求傳送",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Resending uses this same callback, so a further network
										// error shows the dialog again until delivery succeeds or
										// the dialog is dismissed.
										DoRequestUtils
												.doRequest(
														GooglePlayV3Activity.this,
														sendGoodsCallbackWithFinish,
														new RequestModel(
																"https://shop.example/google_play/callback",
																GooglePlayV3Activity.this,
																sendGoodEntity));
										mMaterialDialog.dismiss();

									}
								});

				mMaterialDialog.show();

			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check also covers iabSetupStatus, because both are assigned together in
		// handleProcessIabHelper.
		if (mIabHelper != null && iabSetupStatus.get()) {
			mIabHelper.disposeWhenFinished();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the billing activity result back to the helper so it can call
		// purchaseFinishedListener.
		mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Always reports FAILED; the specific code appears only inside the message text.
	 */
	private void purchaseException(int code, String msg, boolean isPrintStateCode) {
		finish();
		Map<String, String> purhcaseInfo = new HashMap<String, String>();
		// With the prefix, code 5 and message "timeout" give "[5]timeout"; without it, the message
		// is passed unchanged.
		if (isPrintStateCode) {
			msg = "[" + code + "]" + msg;
			purhcaseInfo.put("msg", msg);
		} else {
			purhcaseInfo.put("msg", msg);
		}
		CallbackInstance.getInstance().getPurchaseCallback()
				.onResult(StatusCode.FAILED, purhcaseInfo);

	}

	// ##############################################选择google 充值通道页面#############################################
	private void showChooseRechargeModeDialog(final Activity activity,
			final Bundle bundle) {

		// Chooser dialog with three exits: the billing route, the web recharge route, or closing,
		// which ends the screen without a callback.
		final CustomDialog mCustomDialog = new CustomDialog(activity,
				ResourceMan.getStyleId(activity, "dialog_style"));

		mCustomDialog.showDialog(ResourceMan.getLayoutId(activity,
				"sdk_dialog_payment"), new ICustomDialog() {
			@Override
			public void showWindowDetail(Window window) {

				LinearLayout googleChargeButton = (LinearLayout) window
						.findViewById(ResourceMan.getResourceId(activity,
								"layout_google_play"));
				googleChargeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mCustomDialog.dismissDialog();
						// Starts the same billing setup that onCreate would have started directly.
						handleProcessIabHelper(googleKey);
					}
				});

				LinearLayout thirdPaymentButton = (LinearLayout) window
						.findViewById(ResourceMan.getResourceId(activity,
								"layout_third_payment"));
				thirdPaymentButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						mCustomDialog.dismissDialog();
						presentSDKRechargeView(activity);

					}
				});

				ImageView closeBtn = (ImageView) window
						.findViewById(ResourceMan.getResourceId(activity,
								"ivClose"));
				closeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mCustomDialog.dismissDialog();
						GooglePlayV3Activity.this.finish();
					}
				});
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Any key press closes both the dialog and the screen.
				mCustomDialog.dismissDialog();
				GooglePlayV3Activity.this.finish();
				return false;
			}
		});

	}

	/**
	 * Opens the web recharge page with parameters for the RECHARGE type, wrapped in
	 * SerializableMap under "requestData" so the map can travel in the intent.
	 */
	private synchronized void presentSDKRechargeView(final Activity activity) {

		Intent intent = new Intent(activity, WebViewActivity.class);
		Map<String, String> params = WebViewUtils.getParamsMap(activity,
				WebType.RECHARGE);
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(params);
		intent.putExtra("requestData", serializableMap);
		activity.startActivity(intent);
		// Closes this screen right after the web page starts, so no billing result comes back
		// here.
		this.finish();

	}
}
