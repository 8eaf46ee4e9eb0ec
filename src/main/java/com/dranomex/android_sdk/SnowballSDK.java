/*
 * Collects app usage events, uploads them in batches to a remote service, and wraps that service's
 * session, deep link and reward requests. A single shared instance holds the preferences helper,
 * the system information and two queues. Recorded events gather in the event queue; when it
 * reaches five, or when the timer fires, they move as one batch into the connection list, whose
 * first batch is then posted. Every request goes to one single-thread executor, and the last
 * submitted task is kept in one field that also gates batch uploads.
 */
package com.dranomex.android_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnowballSDK {
	/**
	 * The single instance, created by the first getInstance call; the static helpers below are
	 * assigned by its constructor.
	 */
	private static SnowballSDK dranomexMain;
	private Context context;
	private static SharedPreferencesHelper sharedPreferencesHelper;
	private static SystemInformation systemInformation;
	private static EventQueue eventQueue;
	private static EventsQueue eventsQueue;
	private static AppForegroundStateManager manager;
	private ExecutorService executorService;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Holds the last task submitted by any request method. sendSession() starts an upload only
	 * when this is null or done, so an unfinished reward or deep link request also holds back the
	 * next batch.
	 */
	private Future<?> future;

	public static final String BI_TAG = "com.dranomex.sdk";
	/**
	 * Milliseconds, used as both the first delay and the period of the timer in init, so it first
	 * fires 10 seconds after init and then every 10 seconds.
	 */
	public static final int SCHEDULER_DELAY = 10000;


	/**
	 * Private, so the instance only comes from getInstance; the event queue is built after the
	 * system information because it is given that object.
	 */
	private SnowballSDK(Context context) {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
		systemInformation = new SystemInformation(context);
		eventQueue = EventQueue.getInstance(context, systemInformation);
		eventsQueue = EventsQueue.getInstance(context);
		manager = AppForegroundStateManager.getInstance();
		this.context = context;
		initExecutorService();

	}


	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * whatever they pass. init casts the stored context to Application, so the first call must
	 * pass the application context.
	 */
	public static SnowballSDK getInstance(Context context) {
		if (dranomexMain == null) {
			dranomexMain = new SnowballSDK(context);
		}
		return dranomexMain;
	}

	/**
	 * Registers the activity callbacks, starts system data collection, and once collection
	 * finishes listens for foreground changes; then starts the upload timer. Each further call
	 * adds another listener and another timer.
	 */
	public void init() {
		dranomexMain.setDranomexActivityLifecycleInspector(((Application) context));
		systemInformation.collectSystemInfo(new OnDataCollectedListener() {
			@Override
			public void onDataCollected() {
				// The listener is added only after collection finishes, so a move to the
				// background before then records no close event.
				manager.addListener(new AppForegroundStateManager.OnAppForegroundStateChangeListener() {
					@Override
					public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState newState) {
						// The whole test holds exactly when newState is NOT_IN_FOREGROUND, since
						// that state also makes the first clause true; each move to the background
						// records one close event.
						if ((AppForegroundStateManager.AppForegroundState.IN_FOREGROUND != newState || sharedPreferencesHelper.getIsFirstInstall())
								&& (AppForegroundStateManager.AppForegroundState.NOT_IN_FOREGROUND == newState)) {
							recordEvent("close");
						}
					}
				});
			}
		});

		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// Runs on the scheduler's own thread, apart from the request executor.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// New events are first moved into the connection list as one batch and then sent;
				// with no new events, a batch left by a failed earlier upload is still retried.
				if (eventQueue.getEventListSize() > 0) {
					Log.i(BI_TAG, "1 minute");
					// Under the same lock as recordEvent, so no event is added between the copy and the clear.
					synchronized (SnowballSDK.this) {
						eventsQueue.addConnection(sharedPreferencesHelper.getEventList());
						eventQueue.clearEventList();
					}
					sendSession();
				} else {
					Log.i(BI_TAG, "no event");
					if (eventsQueue.getConnectionListSize() > 0) {
						sendSession();
					}
				}
			}
		}, SCHEDULER_DELAY, SCHEDULER_DELAY, TimeUnit.MILLISECONDS);
	}

	/**
	 * Refreshes the stored app key and session time, then returns the event string built by the
	 * event queue; the caller decides whether that event is queued or sent at once.
	 */
	public String addEventInternal(String eventName, String payload) {

		sharedPreferencesHelper.setAppKey(systemInformation.getAppKey());

		//set session time
		long sessionTime = systemInformation.getCurrentTime();
		// Every event, not only a session start, moves the stored session time to now.
		sharedPreferencesHelper.setSessionTime(sessionTime);

		//提前store open time和session time
		if (eventName.equals("open_install")) {
			// Only the session start event stores the open time, using the same timestamp as the
			// session time.
			sharedPreferencesHelper.setOpenTime(sessionTime);
		}

		//adjust install date
		long installDate = sharedPreferencesHelper.getInstallDate();
		// A stored install date of zero means none was saved yet. The first event marks a first
		// install and saves the date; each later event finds a non-zero date and clears the flag.
		if (installDate == 0) {
			sharedPreferencesHelper.setIsFirstInstall(true);
			sharedPreferencesHelper.setInstallDate(systemInformation.getInstallDate());
		} else {
			sharedPreferencesHelper.setIsFirstInstall(false);
		}
		return eventQueue.generateEvent(eventName, payload);
	}

	/**
	 * Builds one session start body from the stored app key, the OS data, the given event and any
	 * pending deep link data, then posts it on the executor.
	 */
	public void addEventForStartSession(String event, final OnServerResponseListener onServerResponseListener) {
		// If parsing the event throws, the catch leaves the object holding only the keys added
		// before it, and that partial object is still sent.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			//add appkey
			jsonObject.put("app_key", sharedPreferencesHelper.getAppKey());

			//add system info
			JSONObject systemInfo = new JSONObject();
			systemInfo.put("os_version", sharedPreferencesHelper.getOSVersion());
			systemInfo.put("os", sharedPreferencesHelper.getOS());
			jsonObject.put("system_info", systemInfo);

			//add open event
			JSONObject openEvent = new JSONObject(event);
			jsonObject.put("open_event", openEvent);

			//add click id
			jsonObject.put("click_id", sharedPreferencesHelper.getClickId());

			//add short url
			jsonObject.put("short_url", sharedPreferencesHelper.getShortUrl());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body becomes a string here, so clearing the deep link fields afterwards does not
		// change what is sent.
		String eventsString = jsonObject.toString();
		Log.i(BI_TAG, "start session event: " + eventsString);

		// With a listener, the full start endpoint is used and the caller gets the reply; without
		// one, the simple endpoint is used and the reply is dropped.
		if (onServerResponseListener != null) {
			String url = "https://api.rewardlinks.example/api/app/session/start";
			sendSession(url, eventsString, onServerResponseListener);
		} else {
			String url = "https://api.rewardlinks.example/api/app/session/start_simple";
			sendSession(url, eventsString);
		}

		// Clearing both values means a click id or short url goes out with only one session start
		// or login request.
		sharedPreferencesHelper.setClickId(null);
		sharedPreferencesHelper.setShortUrl(null);
	}


	/**
	 * Posts the body on the shared executor and passes the reply to the given listener.
	 */
	public void sendSession(String url, String eventsString, OnServerResponseListener onServerResponseListener) {
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	public void sendSession(String url, String eventsString) {
		// The listener does nothing, so the reply and any error are discarded.
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, new OnServerResponseListener() {
			@Override
			public void onServerResponse(String error, String result) {

			}
		}));
	}


	/**
	 * Synchronized with recordEvent and recordRevenue, so the queues do not change while a batch
	 * is picked. Each call sends at most one batch; the rest wait for later calls.
	 */
	public synchronized void sendSession() {

		try {
			String url = "https://api.rewardlinks.example/api/app/event/save";
			String allEventsString = sharedPreferencesHelper.getConnectionList();
			// An empty connection list makes get(0) throw JSONException, which the outer catch
			// only prints, so nothing is sent.
			JSONArray jsonArray = new JSONArray(allEventsString);

			String currentEventsString = jsonArray.get(0).toString();
			// While a task is still running the batch is not sent; it stays queued for the next
			// timer tick or the next full batch.
			if (eventsQueue.getConnectionListSize() != 0 && (future == null || future.isDone())) {
				future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, currentEventsString, new OnServerResponseListener() {
					@Override
					public void onServerResponse(String error, String result) {
						// On a transport error the batch stays in the list for a later call to
						// retry.
						if (error != null) {
							Log.i(BI_TAG, "err connection list size is: " + eventsQueue.getConnectionListSize());
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("status");
								// Only a status of 200 removes a batch; any other status logs the
								// server's message and leaves the batch to be sent again.
								if (code == 200) {
									eventsQueue.removeConnection();
									Log.i(BI_TAG, "200 connection list size is: " + eventsQueue.getConnectionListSize());
								} else {
									String message = jsonObject.getString("message");
									Log.e(BI_TAG, message);
									Log.i(BI_TAG, "500 connection list size is: " + eventsQueue.getConnectionListSize());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the link's title, description, image, campaign, payload, rewards and channel with the
	 * app key and the stored account and device ids; the reply goes to the listener.
	 */
	public void createDeepLink(DeeplinkObject deeplinkObj, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/deeplink/create";
		JSONObject jsonObject = null;

		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();

		try {
			jsonObject = new JSONObject();
			jsonObject.put("title", deeplinkObj.getTitle());
			jsonObject.put("description", deeplinkObj.getContentDescription());
			jsonObject.put("image", deeplinkObj.getImage());
			jsonObject.put("app_key", systemInformation.getAppKey());
			jsonObject.put("campaign", deeplinkObj.getCampaign());
			jsonObject.put("payload", deeplinkObj.getPayload());
			jsonObject.put("rewards", deeplinkObj.getRewards());
			jsonObject.put("type", "app");
			jsonObject.put("channel", deeplinkObj.getChannel());
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the fields added before it are still sent.
		String eventsString = jsonObject.toString();
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}




	/**
	 * Reads the data URI of the activity's launch intent. It must run before onStartSession for
	 * the start request to carry the link data.
	 */
	public void getDeeplinkData(Activity mActivity) {
		// Get Clicked Link
		Uri intentUri = mActivity.getIntent().getData();
		if (intentUri != null) {
			String clickId = intentUri.getQueryParameter("click_id");
			// The click id is stored even when the query parameter is absent, so an earlier value
			// is replaced by null.
			sharedPreferencesHelper.setClickId(clickId);
			if (clickId == null) {
				// Without a click id, the full URI is kept as the short url only when it contains
				// the fixed short-link host; any other URI leaves the short url as it was.
				if ((intentUri.toString()).contains("go.rewardlinks.example")) {
					sharedPreferencesHelper.setShortUrl(intentUri.toString());
				}
			}
		}
	}

	/**
	 * Builds the open_install event and sends it at once as a session start, not through the event
	 * queue.
	 */
	public void onStartSession(final OnServerResponseListener onServerResponseListener) {
		String event = addEventInternal("open_install", null);
		addEventForStartSession(event, onServerResponseListener);
	}

	/**
	 * Same as the listener form, but posts to the simple endpoint and drops the reply.
	 */
	public void onStartSession() {
		String event = addEventInternal("open_install", null);
		addEventForStartSession(event, null);
	}


	/**
	 * Stores the account id before building the login event, so later requests that read the
	 * stored user id carry it; the event goes out as a session start, not as a queued event.
	 */
	public void loginWithAccountId(String account_id, final OnServerResponseListener onServerResponseListener) {
		sharedPreferencesHelper.setUserId(account_id);
		String event = addEventInternal("login", null);
		addEventForStartSession(event, onServerResponseListener);
	}

	/**
	 * Queues one event. When the queue reaches five, all queued events move into the connection
	 * list as one batch and an upload is tried. For example, four queued events plus this one make
	 * five, so the queue is emptied and sendSession is called.
	 */
	public synchronized void recordEvent(String eventName) {
		String event = addEventInternal(eventName, null);
		eventQueue.addEvent(event);
		Log.i(BI_TAG, "event count is: " + eventQueue.getEventListSize());
		if (eventQueue.getEventListSize() >= 5) {
			eventsQueue.addConnection(sharedPreferencesHelper.getEventList());
			eventQueue.clearEventList();
			sendSession();
		}
	}

	/**
	 * Records revenue as a queued event whose payload maps the currency code to the amount; it
	 * flushes at five events like recordEvent.
	 */
	public synchronized void recordRevenue(float amount, String currency) {

		JSONObject revenue = new JSONObject();
		try {
			// Going through the float's string keeps its short decimal form: 0.1f becomes 0.1,
			// whereas widening the float directly gives 0.10000000149011612.
			revenue.put(currency, Double.parseDouble(Float.toString(amount)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject payloadObj = new JSONObject();
		try {
			payloadObj.put("revenue", revenue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For an amount of 2.5 and currency "USD", the payload is {"revenue":{"USD":2.5}}.
		String payload = payloadObj.toString();
		String event = addEventInternal("snowball_revenue", payload);
		eventQueue.addEvent(event);
		Log.i(BI_TAG, "event count is: " + eventQueue.getEventListSize());
		if (eventQueue.getEventListSize() >= 5) {
			eventsQueue.addConnection(sharedPreferencesHelper.getEventList());
			eventQueue.clearEventList();
			sendSession();
		}
	}

	/**
	 * The user id is cleared first, so the logout event and later requests are made without the
	 * stored account id.
	 */
	public void handleLogout() {
		sharedPreferencesHelper.setUserId(null);
		recordEvent("logout");
	}

	/**
	 * Looks up the given reward keys for the stored account and device; the body is URL-encoded
	 * and sent as a GET request.
	 */
	public void getRewardWithRewardKeys(ArrayList<String> rewardKeys, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/reward/get";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();

		JSONArray jsonArray = new JSONArray();
		// Keys are copied in list order; an empty list sends an empty reward_keys array.
		for (String rewardKey : rewardKeys) {
			jsonArray.put(rewardKey);
		}

		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("reward_keys", jsonArray);
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// GET endpoints receive the JSON URL-encoded as UTF-8 instead of the plain POST body.
		String eventsString = DranomexHelper.urlEncodeUTF8(jsonObject);
		future = executorService.submit(new HttpGetRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	/**
	 * Uses the same GET endpoint as getRewardWithRewardKeys, but filters by type instead of by
	 * keys.
	 */
	public void getRewardsWithType(String type, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/reward/get";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("type", type);
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String eventsString = DranomexHelper.urlEncodeUTF8(jsonObject);
		future = executorService.submit(new HttpGetRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}


	/**
	 * Uses the same GET endpoint with neither keys nor type, so it sends only the account, device
	 * and app key.
	 */
	public void getAllRewards(final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/reward/get";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String eventsString = DranomexHelper.urlEncodeUTF8(jsonObject);
		future = executorService.submit(new HttpGetRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	/**
	 * Posts a request for one reward key, with the device type fixed to Android.
	 */
	public void requestRewardWithRewardKey(String rewardKey, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/reward/request";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("device_type", "Android");
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("reward_key", rewardKey);
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String eventsString = jsonObject.toString();
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	/**
	 * Sends the same body as requestRewardWithRewardKey, but to the request-and-claim endpoint.
	 */
	public void requestAndClaimRewardRewardKey(String rewardKey, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/reward/request_and_claim";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("device_type", "Android");
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("app_key", systemInformation.getAppKey());
			jsonObject.put("reward_key", rewardKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String eventsString = jsonObject.toString();
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	/**
	 * A GET lookup of one locked reward by key, URL-encoded like the reward lookups.
	 */
	public void getLockedRewardWithRewardKey(String rewardKey, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/locked_reward/get";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("reward_key", rewardKey);
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String eventsString = DranomexHelper.urlEncodeUTF8(jsonObject);
		future = executorService.submit(new HttpGetRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}


	/**
	 * Uses the same locked reward endpoint without a key, so the request covers all of them.
	 */
	public void getAllLockedRewards(final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/locked_reward/get";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();

		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String eventsString = DranomexHelper.urlEncodeUTF8(jsonObject);
		future = executorService.submit(new HttpGetRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	public void getUnclaimedLockedRewards(final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/locked_reward/get";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			// The status filter is the only difference from getAllLockedRewards.
			jsonObject.put("status", "unclaimed");
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String eventsString = DranomexHelper.urlEncodeUTF8(jsonObject);
		future = executorService.submit(new HttpGetRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}


	/**
	 * The three claim methods share one endpoint and differ in the type field: single sends one
	 * id, batch sends an id array, and all sends no id.
	 */
	public void claimLockedRewardWithId(int id, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/locked_reward/claim";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("type", "single");
			jsonObject.put("app_key", systemInformation.getAppKey());
			jsonObject.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String eventsString = jsonObject.toString();
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	public void claimLockedRewardBatchWithIds(ArrayList<Integer> ids, final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/locked_reward/claim";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		// The array takes the ids in list order.
		JSONArray jsonArray = new JSONArray(ids);
		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("type", "batch");
			jsonObject.put("ids", jsonArray);
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String eventsString = jsonObject.toString();
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}

	public void claimAllLockedReward(final OnServerResponseListener onServerResponseListener) {
		String url = "https://api.rewardlinks.example/api/app/locked_reward/claim";
		JSONObject jsonObject = null;
		String deviceId = sharedPreferencesHelper.getAndroidId();
		String accountId = sharedPreferencesHelper.getUserId();
		try {
			jsonObject = new JSONObject();
			jsonObject.put("account_id", accountId);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("type", "all");
			jsonObject.put("app_key", systemInformation.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String eventsString = jsonObject.toString();
		future = executorService.submit(new HttpRequest(systemInformation.getAppKey(), url, eventsString, onServerResponseListener));
	}




	/**
	 * Shows the share dialog, built from the text and link object, through the activity's support
	 * fragment manager under a fixed tag.
	 */
	public void doCustomShare(FragmentActivity fragmentActivity, String text, DeeplinkObject deeplinkObj) {
		DialogFragment dialog = CustomShareFragment.newInstance(text, deeplinkObj);
		dialog.show(fragmentActivity.getSupportFragmentManager(), "CustomShareFragment");
	}


	/**
	 * One worker thread, so each request method's task runs after every task submitted before it.
	 */
	private void initExecutorService() {
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
	}



	/**
	 * Registers a new callbacks object, so activity starts, stops, pauses and creations feed the
	 * foreground manager and the stored previous activity.
	 */
	public void setDranomexActivityLifecycleInspector(Application application) {
		final DranomexActivityLifecycleInspector inspector = new DranomexActivityLifecycleInspector();
		application.unregisterActivityLifecycleCallbacks(inspector);
		application.registerActivityLifecycleCallbacks(inspector);
	}

	private class DranomexActivityLifecycleInspector implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Records close when the created activity has the same class name as the one last
			// paused, that is, when that activity is created again.
			if ((sharedPreferencesHelper.getPreviousActivity() != null) && (sharedPreferencesHelper.getPreviousActivity().equals(activity.getLocalClassName()))) {
				recordEvent("close");
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Start and stop calls go to the foreground manager, which decides when the app enters
			// or leaves the foreground.
			manager.onActivityVisible(activity);

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Each pause stores the activity's class name for the next onActivityCreated check.
			sharedPreferencesHelper.setPreviousActivity(activity.getLocalClassName());
		}

		@Override
		public void onActivityStopped(Activity activity) {
			manager.onActivityNotVisible(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// An activity recreated for a configuration change stays in the same session, so its
			// next onActivityCreated must not take it for a new one.
			if (activity.isChangingConfigurations()) {
				sharedPreferencesHelper.setPreviousActivity(null);
			}
		}
	}



	public interface OnDataCollectedListener {
		void onDataCollected();
	}
	/**
	 * In sendSession a non-null error counts as failure; otherwise result is parsed as JSON with a
	 * status field.
	 */
	public interface OnServerResponseListener {
		void onServerResponse(String error, String result);
	}
	public interface OnDeeplinkDataListener {
		void onDeeplinkDataReceived(String clickId);
	}

}
