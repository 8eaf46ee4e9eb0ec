/*
 * Runs a social reward screen that signs the user in with Facebook, then drives invite, share,
 * like and gift-exchange features against a game server. onCreate asks the server for its clock
 * and starts Facebook auth. onAuthSuccess posts REQUEST_SOCIAL_INIT to socialHandler, which fires
 * the basic-info, share-content and red-point requests, and the basic-info response selects the
 * invite tab. Each tab, chosen through SingleCheckLayout, clears containerArea, inflates its own
 * layout and requests its data, and the server callbacks post what-codes back to socialHandler to
 * refresh the adapters. Every server request is built from socialInitBundle, which holds the
 * launch extras, the Facebook auth values and the server clock offset.
 */
package com.qualevel.gamesdk.crop.facebook.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.gamesdk.crop.facebook.FacebookWrapper;
import com.qualevel.gamesdk.crop.facebook.ImageLoader;
import com.qualevel.gamesdk.crop.facebook.SocialApi;
import com.qualevel.gamesdk.crop.facebook.adapter.CommonAdapter;
import com.qualevel.gamesdk.crop.facebook.adapter.FriendsListAdapter;
import com.qualevel.gamesdk.crop.facebook.adapter.ViewHolder;
import com.qualevel.gamesdk.crop.facebook.bean.AwardRecordItem;
import com.qualevel.gamesdk.crop.facebook.bean.Friend;
import com.qualevel.gamesdk.crop.facebook.bean.GiftItem;
import com.qualevel.gamesdk.crop.facebook.bean.ShareContent;
import com.qualevel.gamesdk.crop.facebook.bean.SocialInfo;
import com.qualevel.gm99.crop.activity.WebViewActivity;
import com.qualevel.gm99.crop.data.HttpRequestEntity;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity implements the Facebook callbacks itself, so auth, invite and share results land in
 * onAuthSuccess, onInvitedSucess and onShareSucess, which pass them on to the server. It is also
 * the click listener for every button that the init methods wire up.
 */
public class FacebookSocialActivity extends Activity implements View.OnClickListener, FacebookWrapper.AuthCallback,
        FacebookWrapper.FriendsInvitedCallback, FacebookWrapper.ShareCallback {

    public static final String TAG = FacebookSocialActivity.class.getSimpleName();
    /**
     * These are what-codes for socialHandler messages, not activity request codes. Each numbered
     * case in handleMessage matches one of them, and REQUEST_SOCIAL_INIT is posted once
     * authentication succeeds.
     */
    public static final int REQUEST_SOCIAL_INIT = 70001;
    public static final int REQUEST_UPDATE_FRIENDS = 70002;
    public static final int REQUEST_FRIENDS_LIST = 70003;
    public static final int REQUEST_INVITE_FRIENDS = 70004;
    public static final int REQUEST_UPDATE_GIFTS = 70005;
    public static final int REQUEST_UPDATE_RECORD = 70006;
    public static final int REQUEST_PRESENT_FRIENDS = 70007;
    public static final int REQUEST_UPDATE_PRESENT_FRIENDS = 70008;

    Button btnFacebookShare;
    Button btnLineShare;

    /**
     * Starts as the launch extras. onAuthSuccess adds the Facebook values and
     * requestServerTimestamp adds the long "difference". Every HttpRequestEntity is built from
     * this Bundle, so all of these values go out with each request.
     */
    Bundle socialInitBundle;
    FacebookWrapper facebookWrapper = null;
    CustomProgressDialog progressDialog = null;

    FrameLayout containerArea;
    SingleCheckLayout singleCheckContainer;

    ImageView userAvtar;
    TextView userName;
    TextView invitedInfo;

    /* container area element */
    Button inviteFriends;
    Button awardsCenter;
    Button awardsInfo;
    GridView inviteFriendsView;
    ListView awardsView;
    Button presentAwards;
    Button presentButton;
    Button receiveButton;
    GridView presentFriendsView;
    private ProgressBar pb_receive_progress;
    private TextView tv_receive_progress;
    ImageView iv_present_red_point;
    private FrameLayout fl_present_gift;
    /**
     * Both adapters are created once and reused when their tab is reopened, while the GridView is
     * inflated anew each time. friendsAdapter also keeps the per-position selected flags that
     * select-all and the checkboxes set.
     */
    FriendsListAdapter friendsAdapter = null;
    FriendsListAdapter presentFriendsAdapter = null;
    /* invite friends data list*/
    List<Friend> friendsList = null;
    /**
     * inGameFriendsList is capped at 12 and is replaced wholesale by mergeList. inGameFriendMap
     * keeps every loaded in-game friend by token id, so mergeList can still name friends that fell
     * outside the cap.
     */
    List<Friend> inGameFriendsList = null;
    HashMap<String, Friend> inGameFriendMap = null;
    List<GiftItem> giftsList = null;
    List<AwardRecordItem> awardsList = null;
    /**
     * Holds the token ids ticked for a Facebook invite. Checkbox clicks and select-all fill it,
     * and a successful server invite clears it.
     */
    List<String> inviteFriendsToken = null;

    SocialInfo socialInfo;
    ShareContent shareContent;
    /**
     * Set just before LINE is launched and consumed by onResume, so returning from LINE reports
     * one LINE share. It is reset if LINE cannot be started.
     */
    boolean lineShareStatus = false;

    /**
     * Filled from the getfriendlist response: can_receive lands in residue_receive and can_send in
     * residue_send. judgeStatus and getFriendListFromStatus read both as the remaining allowance.
     */
    int residue_send = 0;//可發送個數
    int residue_receive = 0;//可領取個數
    /**
     * Filled from the initstatus response and zeroed after a successful receive. setProgress and
     * requestRedPointStatus show the red point whenever it is non-zero.
     */
    int can_receive = 0;//是否有領取禮物
    /**
     * Assigned only here, so the receive progress bar is always measured against 10.
     */
    int max_receive = 10;//領取禮物上線
    int exist_function = 0;//是否有活動

    /**
     * Created without a Looper argument while the Activity is being built, so each message is
     * handled on the main thread. Server and Facebook callbacks post here to update views.
     */
    Handler socialHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                // Loads the basic info, share content and red-point status in parallel. Only the
                // basic-info callback dismisses the dialog.
                case REQUEST_SOCIAL_INIT:
                    progressDialog.show();
                    requestServerSocialInitial();
                    requestServerShareContent();
                    requestRedPointStatus();
                    break;
                // The Activity-wide lookup finds the empty-state text inside whichever tab layout
                // is currently inflated into containerArea. With no friends, the grid is hidden
                // and the text is shown.
                case REQUEST_UPDATE_FRIENDS:
                    TextView empty_view = (TextView) findViewById(ResourceMan.getResourceId(FacebookSocialActivity.this, "tv_firends_empty"));
                    if (friendsList == null || friendsList.isEmpty()) {
                        empty_view.setVisibility(View.VISIBLE);
                        inviteFriendsView.setVisibility(View.GONE);
                    } else {
                        empty_view.setVisibility(View.GONE);
                        inviteFriendsView.setVisibility(View.VISIBLE);
                        friendsAdapter.notifyDataSetChanged();
                    }
                    break;
                // Loads Facebook friends only on the first visit; later visits reuse friendsList
                // and only refresh it.
                case REQUEST_FRIENDS_LIST:
                    loadFacebookFriends();
                    break;
                case REQUEST_INVITE_FRIENDS:
                    requestFacebookInviteFriends();
                    break;
                // message.obj is the list of target counts built by requestServerAwardList, one
                // per reward in giftsList, for the dot progress bar.
                case REQUEST_UPDATE_GIFTS:
                    List<Double> numList = (List<Double>) message.obj;
                    initGiftCenterElement(numList);
                    break;
                // awardsView exists only after initGiftMyselfElement has run. Its adapter wraps
                // awardsList, which the record response has just refilled in place.
                case REQUEST_UPDATE_RECORD:
                    progressDialog.dismiss();
                    CommonAdapter<AwardRecordItem> recordAdapter = (CommonAdapter<AwardRecordItem>) awardsView.getAdapter();
                    recordAdapter.notifyDataSetChanged();
                    break;
                // mergeList replaces inGameFriendsList with a new object, so setDatas rebinds the
                // adapter to it before the refresh. setProgress then updates the counters, buttons
                // and red point.
                case REQUEST_UPDATE_PRESENT_FRIENDS:
                    TextView empty_view_p = (TextView) findViewById(ResourceMan.getResourceId(FacebookSocialActivity.this, "tv_firends_empty"));
                    if (inGameFriendsList == null || inGameFriendsList.isEmpty()) {
                        empty_view_p.setVisibility(View.VISIBLE);
                        presentFriendsView.setVisibility(View.GONE);
                    } else {
                        empty_view_p.setVisibility(View.GONE);
                        presentFriendsView.setVisibility(View.VISIBLE);
                        presentFriendsAdapter.setDatas(inGameFriendsList);
                        presentFriendsView.setVisibility(View.VISIBLE);
                        presentFriendsAdapter.notifyDataSetChanged();
                        setProgress();
                    }
                    break;
                // Loads in-game friends on the first visit, which then chains into
                // requestFriendsStatus; later visits only redraw.
                case REQUEST_PRESENT_FRIENDS:
                    loadSendableFriends();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialInitBundle = parseIntent(getIntent());
        // Without launch extras the screen returns before setContentView, so it never contacts
        // Facebook or the server and stays blank.
        if (socialInitBundle == null || socialInitBundle.isEmpty()) {
            return;
        }
        setContentView(ResourceMan.getLayoutId(this, "sdk_activity_facebook_social"));
        // Started first so that the clock offset is likely in place before auth finishes and the
        // other requests read it. If it has not arrived, Bundle.getLong returns 0 and requests
        // carry the plain device time.
        requestServerTimestamp();

        facebookWrapper = FacebookWrapper.getInstance();
        facebookWrapper.initFacebookSDK(this);

        initViewElements();

        // The logout call comes before facebookAuthInfo. The auth result arrives in onAuthSuccess,
        // onAuthError or onAuthCancel, and only success continues loading.
        facebookWrapper.logoutByFB();
        facebookWrapper.facebookAuthInfo(this, this);//callback --> onAuthSuccess
    }

    protected void onResume() {
        super.onResume();
        // True only after onClick has launched LINE. The flag is cleared before reporting so that
        // later resumes do not report again, and the report carries no post id.
        if (lineShareStatus) {
            lineShareStatus = false;
            requestServerShared(null, "LINE");
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the Facebook callback manager, which is how the login,
        // share and invite dialogs deliver their outcomes.
        facebookWrapper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        // Ids are looked up by name through ResourceMan at run time, so the branches compare
        // against them one by one instead of switching on constants.
        int viewId = view.getId();
        if (viewId == ResourceMan.getResourceId(this, "btn_social_invite")) {
            Message message = Message.obtain(socialHandler);
            message.what = REQUEST_INVITE_FRIENDS;
            socialHandler.sendMessage(message);
        } else if (viewId == ResourceMan.getResourceId(this, "btn_facebook_social_close")) {
            dispose();
        } else if (viewId == ResourceMan.getResourceId(this, "btn_facebook_social_question") && socialInfo != null) {
            new SocialDialog(this, socialInfo.getNoticeTitle(), socialInfo.getNoticeMessage()).show();
        } else if (viewId == ResourceMan.getResourceId(this, "btn_facebook_share")) {
            // Share status 1 means a share is recorded but its reward is not yet claimed, so the
            // click claims it with rewardId 0. A status-2 button was made unclickable by
            // updateShareBtnView. Otherwise the Facebook share dialog opens, and its success
            // returns through onShareSucess.
            if (1 == socialInfo.getShareStatusF()) {
                requestServerGetGift("FACEBOOK", 0);
            } else if (shareContent == null) {
                Toast.makeText(this, ResourceMan.getStringId(this, "network_error_notice"), Toast.LENGTH_SHORT).show();
            } else {
                ShareContent.Facebook facebook = shareContent.getFacebookContent();
                facebookWrapper.presentFacebookShareDialog(this, facebook.getTitle(), facebook.getLink(),
                        facebook.getThumb(), facebook.getDescription(), this);
            }
        } else if (viewId == ResourceMan.getResourceId(this, "btn_line_share")) {
            // Makes the same claim-or-share choice for LINE. LINE sends no result back, so a share
            // is reported when the user returns and onResume runs.
            if (1 == socialInfo.getShareStatusL()) {
                requestServerGetGift("LINE", 0);
            } else if (shareContent == null) {
                Toast.makeText(this, ResourceMan.getStringId(this, "network_error_notice"), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The LINE text is URI-encoded into the URI. The description and link are joined
                // by two spaces.
                intent.setData(Uri.parse("line://msg/text/" + Uri.encode(shareContent.getLineContent().getDescription() +
                        "  " + shareContent.getLineContent().getLink())));
                try {
                    lineShareStatus = true;
                    startActivity(intent);
                } catch (Exception e) {
                    lineShareStatus = false;
                    Toast.makeText(FacebookSocialActivity.this, "未偵測到LINE應用程式!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (viewId == ResourceMan.getResourceId(this, "checkbox_select_all")) {
            //select all friends operation
            CheckedTextView checkedView = (CheckedTextView) view;
            // Created lazily because select-all can be pressed before any single checkbox has been
            // ticked.
            if (inviteFriendsToken == null) {
                inviteFriendsToken = new ArrayList<String>();
            }
            // Unchecking select-all clears every token and every selection, including friends
            // ticked by hand.
            if (checkedView.isChecked()) {
                checkedView.setChecked(false);
                inviteFriendsToken.clear();
                friendsAdapter.clearSelectedState();
            } else {
                checkedView.setChecked(true);
                // Select-all covers at most the first 50 friends. With 80 friends, positions 0 to
                // 49 are selected and positions 50 to 79 keep their previous state.
                int count = friendsList.size() < 50 ? friendsList.size() : 50;
                for (int i = 0; i < count; i++) {
                    // A friend ticked manually before select-all is not added a second time.
                    if (!inviteFriendsToken.contains(friendsList.get(i).getTokenId())) {
                        inviteFriendsToken.add(friendsList.get(i).getTokenId());
                    }
                    friendsAdapter.setIsSelected(i, true);
                }
            }

            // Refreshes the grid so that the checkboxes redraw from the adapter's selected flags.
            Message message = Message.obtain(socialHandler);
            message.what = REQUEST_UPDATE_FRIENDS;
            socialHandler.sendMessage(message);

        } else if (viewId == ResourceMan.getResourceId(this, "btn_facebook_like")) {
            // The like report and the fans page start together; the page opens without waiting for
            // the server's answer.
            requestServerLiked();
            String fansPage = socialInfo.getFansPage();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", fansPage);
            startActivity(intent);
        } else if (viewId == ResourceMan.getResourceId(this, "btn_social_receive_gift")) {//领取
            // judgeStatus(0) checks the remaining receive allowance. At zero, a toast is shown
            // instead of sending a request.
            if (judgeStatus(0)) {
                requestServerReceiveGift();
            } else {
                Toast.makeText(this, ResourceMan.getStringId(this, "toast_no_receive_gift"), Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == ResourceMan.getResourceId(this, "btn_social_present_gift")) {//赠送
            // gift presenting action!
            if (judgeStatus(1)) {
                // Allowed only while residue_send is non-zero. The ids sent are picked by
                // getFriendListFromStatus(1).
                requestServerSendGift();
            } else {
                Toast.makeText(this, ResourceMan.getStringId(this, "toast_no_send_gift"), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Binds the fixed header views and buttons; each tab's content is inflated later by its own
     * init method. The present-gift tab stays hidden until requestRedPointStatus reports an active
     * event.
     */
    private void initViewElements() {
        containerArea = (FrameLayout) findViewById(ResourceMan.getResourceId(this, "container_area_social"));
        ImageView socialQuestion = (ImageView) findViewById(ResourceMan.getResourceId(this, "btn_facebook_social_question"));
        ImageView closeSocialCnter = (ImageView) findViewById(ResourceMan.getResourceId(this, "btn_facebook_social_close"));
        singleCheckContainer = (SingleCheckLayout) findViewById(ResourceMan.getResourceId(this, "area_item_selector"));
        btnFacebookShare = (Button) findViewById(ResourceMan.getResourceId(this, "btn_facebook_share"));
        btnLineShare = (Button) findViewById(ResourceMan.getResourceId(this, "btn_line_share"));
        ImageView btnFacebookLike = (ImageView) findViewById(ResourceMan.getResourceId(this, "btn_facebook_like"));

        socialQuestion.setOnClickListener(this);
        btnFacebookShare.setOnClickListener(this);
        closeSocialCnter.setOnClickListener(this);
        btnLineShare.setOnClickListener(this);
        btnFacebookLike.setOnClickListener(this);

        userAvtar = (ImageView) findViewById(ResourceMan.getResourceId(this, "image_user_avtar"));
        userName = (TextView) findViewById(ResourceMan.getResourceId(this, "text_username"));
        invitedInfo = (TextView) findViewById(ResourceMan.getResourceId(this, "text_invited_info"));

        fl_present_gift = (FrameLayout) findViewById(ResourceMan.getResourceId(this, "fl_present_gift"));
        fl_present_gift.setVisibility(View.GONE);
        // Every tab change goes through checkContainerHandler, including the programmatic check
        // made after the basic info loads.
        singleCheckContainer.setOnCheckedChangeListener(new SingleCheckLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleCheckLayout group, int checkedId) {
                System.out.println("-----------onCheckedChanged--------------" + checkedId);
                checkContainerHandler(checkedId);
            }
        });

        progressDialog = new CustomProgressDialog(this);
        iv_present_red_point = (ImageView) findViewById(ResourceMan.getResourceId(this, "iv_present_red_point"));
    }

    /**
     * Sends the ids of in-game friends that can receive a gift, comma-joined, so ids a and b give
     * "a,b". On success the friend status is fetched again, which refreshes the states, the
     * allowances and the grid.
     */
    private void requestServerSendGift() {
        progressDialog.show();
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        // Server time is the device time in seconds plus the offset from requestServerTimestamp. A
        // device time of 1100 with a difference of 30 sends 1130. Every request below uses the
        // same pattern.
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));
        List<String> fbids = getFriendListFromStatus(1);
        StringBuilder sb = new StringBuilder();
        if (fbids.size() > 0) {
            for (int i = 0; i < fbids.size(); i++) {
                sb.append(fbids.get(i) + ",");
            }
            // Cuts the trailing comma. This is skipped for an empty list, where setLength(-1)
            // would throw, so no friends gives an empty string.
            sb.setLength(sb.length() - 1);
        }
        requestEntity.put("list", sb.toString());

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this,
                        ResourceMan.getStringId(FacebookSocialActivity.this, "network_error_notice"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                progressDialog.dismiss();
                requestFriendsStatus(inGameFriendsList);
            }
        }).compatiblePost("https://social-api.example/social/sendgift", requestEntity);
    }

    /**
     * Works like requestServerSendGift but for claiming: it sends friends in state 1 or 2, up to
     * residue_receive, and reloads the friend status on success.
     */
    private void requestServerReceiveGift() {
        progressDialog.show();
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));
        List<String> fbids = getFriendListFromStatus(0);
        StringBuilder sb = new StringBuilder();
        if (fbids.size() > 0) {
            for (int i = 0; i < fbids.size(); i++) {
                sb.append(fbids.get(i) + ",");
            }
            sb.setLength(sb.length() - 1);
        }
        requestEntity.put("list", sb.toString());

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this,
                        ResourceMan.getStringId(FacebookSocialActivity.this, "network_error_notice"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                progressDialog.dismiss();
                // Cleared locally without a new initstatus request. The reload below ends in
                // setProgress, which then hides the red point.
                can_receive = 0;
                requestFriendsStatus(inGameFriendsList);
            }
        }).compatiblePost("https://social-api.example/social/receivegift", requestEntity);
    }

    /**
     * type 0 reads the receive allowance and type 1 the send allowance. Any non-zero count, even a
     * negative one, counts as available.
     */
    private boolean judgeStatus(int type) {
        int can_used = residue_receive;
        if (type == 1) {
            can_used = residue_send;
        }
        return can_used == 0 ? false : true;//0为false,非0为true

    }

    private boolean judgeRedPointStatus() {
        boolean status = false;
        if (can_receive > 0) {
            status = true;
        } else {//不能领取，判断好友状态
            int size = inGameFriendsList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Friend f = inGameFriendsList.get(i);
                    int state = f.getState();
                    if (state == 1 || state == 2) {//如果状态为1，2，有红点
                        return true;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Returns null for a missing intent and the extras Bundle otherwise; onCreate checks the
     * result for null or empty.
     */
    private Bundle parseIntent(Intent intent) {
        return intent == null ? null : intent.getExtras();
    }

    /**
     * Friends come from Facebook only while friendsList is empty; otherwise the cached list is
     * redrawn. A null response or a JSON error skips the refresh but still closes the dialog.
     */
    private void loadFacebookFriends() {
        if (friendsList == null || friendsList.size() == 0) {
            progressDialog.show();
            facebookWrapper.loadFriendsFromFacebook(new FacebookWrapper.FriendsLoadedCallback() {
                @Override
                public void onLoadedSucess(JSONObject jsonObject) {
                    System.out.println("------------" + jsonObject);
                    if (jsonObject != null) {
                        try {
                            if (friendsList == null) {
                                friendsList = new ArrayList<Friend>();
                            }
                            // Each entry of the "data" array becomes a Friend appended to the list
                            // object the adapter already holds, so the adapter sees the new rows
                            // without rebinding.
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject objectItem = dataArray.getJSONObject(i);
                                Friend friend = new Friend(objectItem);
                                friendsList.add(friend);
                            }
                            Message message = Message.obtain(socialHandler);
                            message.what = REQUEST_UPDATE_FRIENDS;
                            socialHandler.sendMessage(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    progressDialog.dismiss();

                }

                @Override
                public void onLoadedFailed(String message) {
                    progressDialog.dismiss();
                    Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Message message = Message.obtain(socialHandler);
            message.what = REQUEST_UPDATE_FRIENDS;
            socialHandler.sendMessage(message);
        }

    }

    /**
     * Loads in-game friends once, caps the list at 12 and then asks the server for each friend's
     * gift state. The status response, not this one, redraws the grid.
     */
    private void loadSendableFriends() {
        if (inGameFriendsList == null || inGameFriendsList.size() == 0) {
            progressDialog.show();
            facebookWrapper.loadFriendsInGame(new FacebookWrapper.FriendsLoadedCallback() {
                @Override
                public void onLoadedSucess(JSONObject jsonObject) {
                    Log.e(TAG, jsonObject.toString());

                    try {
                        if (inGameFriendsList == null) {
                            inGameFriendsList = new ArrayList<Friend>();
                        }
                        if (inGameFriendMap == null) {
                            inGameFriendMap = new HashMap<String, Friend>();
                        }
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject objectItem = dataArray.getJSONObject(i);
                            Friend friend = new Friend(objectItem);
                            inGameFriendsList.add(friend);
                            inGameFriendMap.put(friend.getTokenId(), friend);
                        }
                        // subList returns a view over the first 12 entries, while the map still
                        // holds every friend. With 15 friends, the list keeps 12 and the map keeps
                        // 15.
                        if (inGameFriendsList.size() > 12) {
                            inGameFriendsList = inGameFriendsList.subList(0, 12);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    progressDialog.dismiss();
                    // Runs even after a JSON error, so the status request goes out with whatever
                    // friends were parsed before the error.
                    requestFriendsStatus(inGameFriendsList);

                }

                @Override
                public void onLoadedFailed(String message) {
                    progressDialog.dismiss();
                    Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Message message = Message.obtain(socialHandler);
            message.what = REQUEST_UPDATE_PRESENT_FRIENDS;
            socialHandler.sendMessage(message);
        }

    }

    /**
     * Each tab clears containerArea, inflates its own layout and then asks for data, so the views
     * of the previous tab are discarded.
     */
    private void checkContainerHandler(int checkedId) {
        System.out.println("--------------checkContainerHandler:" + checkedId + " --------:" + ResourceMan.getResourceId(this, "btn_awards_center"));
        // The tabs read socialInfo, which exists only once the basic info has loaded.
        if (socialInfo == null) {
            return;
        }

        if (checkedId == ResourceMan.getResourceId(this, "btn_awards_center")) {
            // The award layout is built only after the reward list arrives, through
            // REQUEST_UPDATE_GIFTS and initGiftCenterElement.
            requestServerAwardList();
        } else if (checkedId == ResourceMan.getResourceId(this, "btn_awards_myself")) {
            // The record request goes out before initGiftMyselfElement creates a new awardsList
            // and adapter. Because the response is asynchronous it normally arrives afterwards,
            // finds the list non-null and refills the same list the new adapter wraps.
            requestServerGiftRecord();
            initGiftMyselfElement();
        } else if (checkedId == ResourceMan.getResourceId(this, "btn_invite_friends")) {
            // The layout and adapter are set up before the message is posted, so
            // REQUEST_FRIENDS_LIST finds inviteFriendsView ready.
            initInviteViewElements();
            Message message = Message.obtain(socialHandler);
            message.what = REQUEST_FRIENDS_LIST;
            socialHandler.sendMessage(message);
        } else if (checkedId == ResourceMan.getResourceId(this, "btn_present_gift")) {
            initPresentViewElements();
            Message message = Message.obtain(socialHandler);
            message.what = REQUEST_PRESENT_FRIENDS;
            socialHandler.sendMessage(message);
        }
    }

    /**
     * friendsList is created before the adapter, so the adapter and the Facebook loader share one
     * list object. The invite and select-all buttons live in the inflated layout, so their
     * listeners are set after inflation on every visit.
     */
    private void initInviteViewElements() {
        containerArea.removeAllViews();
        if (friendsList == null) {
            friendsList = new ArrayList<Friend>();
        }
        LinearLayout inviteFriendsArea = (LinearLayout) getLayoutInflater().inflate(ResourceMan.getLayoutId(this, "invitable_friends_layout"), null);
        containerArea.addView(inviteFriendsArea);

        inviteFriendsView = (GridView) inviteFriendsArea.findViewById(ResourceMan.getResourceId(this, "gridview_invitable_firends"));
        if (friendsAdapter == null) {
            friendsAdapter = new FriendsListAdapter(this, friendsList, ResourceMan.getLayoutId(this, "friends_item_view")) {
                @Override
                public void convert(ViewHolder helper, final Friend item, final int position) {
                    TextView friendName = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "friends_name_text"));
                    ImageView friendAvtar = (ImageView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "img_friends_item"));

                    ImageLoader.getInstance(FacebookSocialActivity.this).load(item.getPicture(), friendAvtar);
                    friendName.setText(item.getName());

                    final int inviteCheckId = ResourceMan.getResourceId(FacebookSocialActivity.this, "btn_friends_selector");
                    final CheckBox inviteCheck = (CheckBox) helper.getView(inviteCheckId);
                    // The checkbox state comes from the adapter's per-position flag, so a recycled
                    // cell shows the selection of its current friend.
                    inviteCheck.setChecked(getIsSelected(position));
                    inviteCheck.setTag(item);
                    // Stores the position under the checkbox's own resource id as the key, because
                    // View.setTag(int, Object) requires an app resource id as its key. The
                    // listener reads the position back from this tag.
                    inviteCheck.setTag(inviteCheckId, position);//save position
                    inviteCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("----------inviteCheck.setOnClickListener----" + inviteCheck.isChecked());
                            Friend friend = (Friend) v.getTag();
                            int position = (Integer) v.getTag(inviteCheckId);
                            // The click has already toggled the box, so isChecked is the new
                            // state. The token list and the adapter flag both follow it.
                            if (inviteCheck.isChecked()) {
                                updateInvitableFriendsList(true, friend.getTokenId());
                                setIsSelected(position, true);
                            } else {
                                updateInvitableFriendsList(false, friend.getTokenId());
                                setIsSelected(position, false);
                            }
                        }
                    });
                }
            };
        }

        inviteFriendsView.setAdapter(friendsAdapter);

        Button inviteButton = (Button) findViewById(ResourceMan.getResourceId(this, "btn_social_invite"));
        CheckedTextView checkedAll = (CheckedTextView) findViewById(ResourceMan.getResourceId(this, "checkbox_select_all"));
        inviteButton.setOnClickListener(this);
        checkedAll.setOnClickListener(this);
    }

    /**
     * Follows the same pattern as the invite tab, but cells show a state icon instead of a
     * checkbox. setProgress runs at once so the counters and buttons show the last known
     * allowances before fresh data arrives.
     */
    private void initPresentViewElements() {
        containerArea.removeAllViews();
        if (inGameFriendsList == null) {
            inGameFriendsList = new ArrayList<Friend>();
        }
        LinearLayout presentFriendsArea = (LinearLayout) getLayoutInflater().inflate(ResourceMan.getLayoutId(this, "present_friends_layout"), null);
        containerArea.addView(presentFriendsArea);

        presentFriendsView = (GridView) presentFriendsArea.findViewById(ResourceMan.getResourceId(this, "gridview_sendable_firends"));
        if (presentFriendsAdapter == null) {
            presentFriendsAdapter = new FriendsListAdapter(this, inGameFriendsList, ResourceMan.getLayoutId(this, "friends_item_view")) {
                @Override
                public void convert(final ViewHolder helper, final Friend item, int position) {
                    TextView friendName = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "friends_name_text"));
                    ImageView friendAvtar = (ImageView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "img_friends_item"));

                    ImageLoader.getInstance(FacebookSocialActivity.this).load(item.getPicture(), friendAvtar);
                    friendName.setText(item.getName());
                    int checkId = ResourceMan.getResourceId(FacebookSocialActivity.this, "btn_friends_selector");
                    // Gift cells are not selectable; the send and receive buttons act on friends
                    // chosen by their state.
                    helper.getView(checkId).setVisibility(View.GONE);
                    ImageView stateView = (ImageView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "iv_friends_state"));
                    stateView.setVisibility(View.VISIBLE);
                    setFriendViewFromState(item.getState(), stateView);
                }
            };
        }

        presentFriendsView.setAdapter(presentFriendsAdapter);
        presentButton = (Button) findViewById(ResourceMan.getResourceId(this, "btn_social_present_gift"));
        receiveButton = (Button) findViewById(ResourceMan.getResourceId(this, "btn_social_receive_gift"));

        presentButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);

        pb_receive_progress = (ProgressBar) findViewById(ResourceMan.getResourceId(this, "pb_receive_progress"));
        tv_receive_progress = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_receive_progress"));
        setProgress();
    }

    /**
     * The bar shows gifts already received: with max_receive 10 and residue_receive 3 it shows 7
     * and the text "7/10". The null check skips everything until the present tab has been
     * inflated.
     */
    private void setProgress() {
        if (pb_receive_progress != null && tv_receive_progress != null) {
            pb_receive_progress.setProgress(max_receive - residue_receive);
            String progressText = (max_receive - residue_receive) + "/" + max_receive;
            tv_receive_progress.setText(progressText);
            boolean status_receive = judgeStatus(0);
            // receiveButton and presentButton stay null until the present tab is built, and
            // setButtonStatus skips a null button.
            setButtonStatus(status_receive, receiveButton);
            boolean status_send = judgeStatus(1);
            setButtonStatus(status_send, presentButton);
            if (can_receive == 0) {
                iv_present_red_point.setVisibility(View.GONE);
            } else {
                iv_present_red_point.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the background changes; the button stays clickable, and onClick checks judgeStatus
     * again before sending anything.
     */
    private void setButtonStatus(boolean canUsed, Button button) {
        if (button != null) {
            if (canUsed) {
                button.setBackgroundResource(ResourceMan.getDrawableId(this, "social_btn"));
            } else {
                button.setBackgroundResource(ResourceMan.getDrawableId(this, "social_btn_disable"));
            }
        }
    }

    private void updateFriendState() {
        //update  presentFriendsAdapter,then refresh

        if (presentFriendsView.getChildCount() == 0) {
            return;
        }

        int size = inGameFriendsList.size();
        for (int i = 0; i < size; i++) {
            Friend friend = inGameFriendsList.get(i);
            LinearLayout view = (LinearLayout) presentFriendsView.getAdapter().getItem(i);
            ImageView imageView = (ImageView) view.findViewById(ResourceMan.getResourceId(this, "iv_friends_state"));
            setFriendViewFromState(friend.getState(), imageView);
        }

    }

    /**
     * States 1 and 2 share the receivable icon, state 3 shows the sendable icon and every other
     * value shows the inactive one.
     */
    private void setFriendViewFromState(int state, ImageView imageView) {
        if (imageView != null) {
            switch (state) {
                case 1:
                case 2:
                    imageView.setImageResource(ResourceMan.getDrawableId(this, "a1_sdk_floatview_gift_receivable"));
                    break;
                case 3:
                    imageView.setImageResource(ResourceMan.getDrawableId(this, "a1_sdk_floatview_gift_sendable"));
                    break;
                default:
                    imageView.setImageResource(ResourceMan.getDrawableId(this, "a1_sdk_floatview_gift_invaild"));
                    break;
            }
        }
    }

    /**
     * Builds the award tab once the reward list has arrived. The dot bar gets the accepted invite
     * count and the target counts, and the grid lists giftsList. Tapping a reward asks the server
     * to grant it, with rewardType INVITE and that reward's id.
     */
    private void initGiftCenterElement(List<Double> list) {
        containerArea.removeAllViews();
        RelativeLayout awardCenterArea = (RelativeLayout) getLayoutInflater().inflate(ResourceMan.getLayoutId(this, "awards_center_layout"), null);
        containerArea.addView(awardCenterArea);

        DotProgressBar progressBar = (DotProgressBar) findViewById(ResourceMan.getResourceId(this, "progressbar_dot"));
        progressBar.setCurrentInvitedNum(socialInfo.getAcceptNum());
        progressBar.setAwardNumList(list);
        progressBar.invalidate();

        GridView awardView = (GridView) findViewById(ResourceMan.getResourceId(this, "gridview_awards_center"));
        awardView.setAdapter(new CommonAdapter<GiftItem>(this, giftsList, ResourceMan.getLayoutId(this, "award_item_view")) {
            @Override
            public void convert(ViewHolder helper, GiftItem item, int position) {

                TextView awardContent = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "text_award_content"));
                TextView targetContent = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "text_target_content"));
                ImageView awardChecked = (ImageView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "image_award_checked"));
                ImageView awardGot = (ImageView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "image_award_got"));

                // Whitespace becomes line breaks so that each word sits on its own line in the
                // cell; for example, "Gold Coins" shows as two lines.
                String name = item.getName().replaceAll("\\s", "\n");
                awardContent.setText(name);
                String reward = item.getRewardText().replaceAll("\\s", "\n");
                targetContent.setText(reward);

                // Reward state 0 hides both marks, state 1 shows the check mark, and state 2 shows
                // both the check and the got marks.
                switch (item.getRewardState()) {
                    case 0:
                        awardChecked.setVisibility(View.GONE);
                        awardGot.setVisibility(View.GONE);
                        break;
                    case 1:
                        awardChecked.setVisibility(View.VISIBLE);
                        awardGot.setVisibility(View.GONE);
                        break;
                    case 2:
                        awardChecked.setVisibility(View.VISIBLE);
                        awardGot.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        awardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GiftItem item = giftsList.get(position);
                System.out.println("requestServerAwardList:------awardsList.size=" + item.toString());
                // The response passes the returned type to updateShareBtnView, which ignores any
                // type other than LINE and FACEBOOK, so this grid is not redrawn after a claim.
                requestServerGetGift("INVITE", item.getID());
            }
        });
    }

    /**
     * Replaces awardsList with a fresh empty list and binds a new adapter to it.
     * requestServerGiftRecord fills that list and posts REQUEST_UPDATE_RECORD.
     */
    private void initGiftMyselfElement() {
        containerArea.removeAllViews();
        LinearLayout awardMyselfArea = (LinearLayout) getLayoutInflater().inflate(ResourceMan.getLayoutId(this, "awards_myself_layout"), null);

        containerArea.addView(awardMyselfArea);
        awardsList = new ArrayList<AwardRecordItem>();
        awardsView = (ListView) findViewById(ResourceMan.getResourceId(this, "listview_award_myself"));
        awardsView.setAdapter(new CommonAdapter<AwardRecordItem>(this, awardsList, ResourceMan.getLayoutId(this, "gift_item_view")) {
            @Override
            public void convert(ViewHolder helper, AwardRecordItem item, int position) {
                TextView awardTime = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "text_award_time"));
                TextView awardName = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "text_award_name"));
                TextView awardGotType = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "text_award_gottype"));
                TextView awardStatus = (TextView) helper.getView(ResourceMan.getResourceId(FacebookSocialActivity.this, "text_award_status"));
                awardTime.setText(item.getDate());
                awardName.setText(item.getName());
                awardGotType.setText(item.getGotAwardType());
                awardStatus.setText(item.getStateDisplay());
            }
        });

        awardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AwardRecordItem item = awardsList.get(position);
                // Only rows with award type 2 react to a tap: their display text is copied to the
                // clipboard and a toast confirms it.
                int rewardType = item.getAwardType();
                if (2 == rewardType) {    //CDKey
                    String serial = item.getStateDisplay();
                    // The android.content ClipboardManager exists from API 11, and older devices
                    // use the text-only android.text version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("text label", serial);
                        clipboardManager.setPrimaryClip(clipData);
                    } else {
                        @SuppressWarnings("deprecation")
                        android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setText(serial);
                    }
                    Toast.makeText(FacebookSocialActivity.this, "已複製序列號", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Computes the gap between the server and device clocks in seconds and stores it in
     * socialInitBundle. A server time of 1030 against a device time of 1000 gives a difference of
     * 30. Network errors are ignored, which leaves the offset absent, and it then reads as 0.
     */
    private void requestServerTimestamp() {
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onServerError(String message) {
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    long sTimestamp = data.optLong("timestamp");
                    long mTimestamp = System.currentTimeMillis() / 1000;
                    long difference = sTimestamp - mTimestamp;
                    System.out.println("--------------------mTimestamp:" + mTimestamp + " ----difference:" + difference);
                    socialInitBundle.putLong("difference", difference);
                }
            }
        }).compatiblePost("https://social-api.example/common/time", requestEntity);
    }

    /**
     * Fetches the user's social summary, fills the header, sets both share buttons and reveals the
     * handle area. Checking the invite tab comes last because checkContainerHandler needs
     * socialInfo to be set.
     */
    private void requestServerSocialInitial() {
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));

        new SocialApi(new SocialApi.SocialCallback() {

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
                System.out.println("0-----------onNetworkError------------");

            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    // socialInfo is assigned only here. onClick branches for share and like, as
                    // well as updateShareBtnView, dereference it and assume this response has
                    // arrived; the question button and the tabs do nothing until then.
                    socialInfo = new SocialInfo(data);
                    // The name comes from the auth values stored by onAuthSuccess, not from this
                    // response.
                    userName.setText(socialInitBundle.getString("name"));
                    String invitedFormat = getResources().getString(ResourceMan.getStringId(FacebookSocialActivity.this, "invited_string"));
                    String sInvitedText = String.format(invitedFormat, socialInfo.getAcceptNum());
                    String acceptNum = String.valueOf(socialInfo.getAcceptNum());
                    SpannableStringBuilder style = new SpannableStringBuilder(sInvitedText);
                    // The red span covers characters 6 up to 6 plus the count's length, so a count
                    // of 12 is highlighted from 6 to 8. It lands on the count only when the
                    // formatted invited_string puts it at offset 6.
                    style.setSpan(new ForegroundColorSpan(Color.RED), 6, 6 + acceptNum.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    invitedInfo.setText(style);

                    updateShareBtnView("FACEBOOK", socialInfo.getShareStatusF());
                    updateShareBtnView("LINE", socialInfo.getShareStatusL());

                    findViewById(ResourceMan.getResourceId(FacebookSocialActivity.this, "social_handle_area")).setVisibility(View.VISIBLE);

                    // Checking the invite tab fires the change listener, which opens that tab and
                    // loads Facebook friends, so it is the first tab shown.
                    singleCheckContainer.check(ResourceMan.getResourceId(FacebookSocialActivity.this, "btn_invite_friends"));
                }
                // Runs on every success, including a failed envelope whose message paraseJsonData
                // has already shown.
                progressDialog.dismiss();
            }
        }).compatiblePost("https://social-api.example/social/basic", requestEntity);
    }

    /**
     * Stores the Facebook and LINE share content. Until it arrives, share clicks show the network
     * error toast, and an error here leaves shareContent null.
     */
    private void requestServerShareContent() { // 分享方式内容
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onServerError(String message) {
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {

                    ShareContent.Facebook facebookContent = new ShareContent.Facebook(data.optJSONObject("FACEBOOK"));
                    ShareContent.Line lineContent = new ShareContent.Line(data.optJSONObject("LINE"));

                    shareContent = new ShareContent(facebookContent, lineContent);
                    System.out.println("requestServerShareContent:------" + shareContent);
                }
            }
        }).compatiblePost("https://social-api.example/social/share_content", requestEntity);
    }

    /**
     * Reports a like. The response is only unwrapped, so a failed result shows its message and
     * nothing else changes.
     */
    private void requestServerLiked() {
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onServerError(String message) {
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                paraseJsonData(jsonObject);

            }
        }).compatiblePost("https://social-api.example/social/like", requestEntity);
    }


    /**
     * Reports a completed Facebook invite with the request id and the invitees joined by commas.
     * friendsId must hold at least one id, because the last character is always cut off and an
     * empty builder would make the substring end -1.
     */
    private void requestServerInvited(String requestId, List<String> friendsId) {
        progressDialog.show();
        StringBuilder friends = new StringBuilder();
        for (String id : friendsId) {
            friends.append(id).append(",");
        }
        String ids = friends.substring(0, friends.length() - 1);
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        requestEntity.put("requestId", requestId);
        requestEntity.put("invitees", ids);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
            }

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                progressDialog.dismiss();
                // Removes each selected token's friend from friendsList through an iterator, which
                // allows removal during the scan. The tokens come from the local selection, not
                // from the ids Facebook returned.
                for (String token : inviteFriendsToken) {
                    Iterator<Friend> iter = friendsList.iterator();
                    while (iter.hasNext()) {
                        Friend item = iter.next();
                        if (token.equals(item.getTokenId())) {
                            iter.remove();
                        }
                    }
                }

                inviteFriendsToken.clear();
                Log.d(TAG, "--------------friendsList.size:" + friendsList.size() + "----invitedFriends.size:");
                friendsAdapter.clearSelectedState();

                CheckedTextView checkedAll = (CheckedTextView) findViewById(ResourceMan.getResourceId(FacebookSocialActivity.this, "checkbox_select_all"));
                checkedAll.setChecked(false);

                Message message = Message.obtain(socialHandler);
                message.what = REQUEST_UPDATE_FRIENDS;
                socialHandler.sendMessage(message);
            }
        }).compatiblePost("https://social-api.example/social/invite", requestEntity);
    }

    /**
     * Fetches the invite rewards, emptying giftsList first. On success each item goes into
     * giftsList and its target count into a parallel list for the dot bar. A JSON error leaves
     * giftsList partly filled and skips the tab refresh.
     */
    private void requestServerAwardList() {
        progressDialog.show();
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
            }

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                if (giftsList == null) {
                    giftsList = new ArrayList<GiftItem>();
                } else {
                    giftsList.clear();
                }
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    try {
                        JSONArray rewardList = data.getJSONArray("reward_list");

                        List<Double> numList = new ArrayList<Double>();
                        for (int i = 0; i < rewardList.length(); i++) {
                            GiftItem item = new GiftItem(rewardList.getJSONObject(i));
                            giftsList.add(item);
                            numList.add(item.getTargetCount());
                        }

                        System.out.println("requestServerAwardList:------awardsList.size=" + giftsList.size());
                        Message message = Message.obtain(socialHandler);
                        message.what = REQUEST_UPDATE_GIFTS;
                        message.obj = numList;
                        socialHandler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                progressDialog.dismiss();
            }
        }).compatiblePost("https://social-api.example/social/reward_list", requestEntity);
    }

    /**
     * Claims a reward of the given type. The server's msg is shown on success, and the returned
     * rewardType moves the matching share button to state 2.
     */
    private void requestServerGetGift(String rewardType, int rewardId) {// 非奖励请求id传0
        progressDialog.show();

        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));
        requestEntity.put("rewardType", rewardType);

        if (rewardId != 0) {
            // Zero means no reward id, so the field is left out and the server receives only the
            // type.
            requestEntity.put("rewardId", rewardId);
        }

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
            }

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                progressDialog.dismiss();
                String message = jsonObject.optString("msg");
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    String type = data.optString("rewardType");
                    updateShareBtnView(type, 2);
                }
            }
        }).compatiblePost("https://social-api.example/social/reward", requestEntity);
    }

    /**
     * Loads the user's reward records into awardsList, reusing the list object so that the adapter
     * bound by initGiftMyselfElement sees the new rows.
     */
    private void requestServerGiftRecord() {
        progressDialog.show();

        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
            }

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    if (awardsList == null) {
                        awardsList = new ArrayList<AwardRecordItem>();
                    } else {
                        awardsList.clear();
                    }

                    try {
                        JSONArray recordList = data.getJSONArray("record_list");
                        for (int i = 0; i < recordList.length(); i++) {
                            AwardRecordItem item = new AwardRecordItem(recordList.getJSONObject(i));
                            awardsList.add(item);
                        }

                        Message message = Message.obtain(socialHandler);
                        message.what = REQUEST_UPDATE_RECORD;
                        socialHandler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                progressDialog.dismiss();
            }
        }).compatiblePost("https://social-api.example/social/reward_record", requestEntity);
    }

    /**
     * Records a share of type FACEBOOK or LINE. postId is sent only when non-empty, so the LINE
     * path, which passes null, omits it. The returned type sets that button to state 1, claimable.
     */
    private void requestServerShared(String postId, String shareType) {
        progressDialog.show();

        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));
        if (!TextUtils.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }
        requestEntity.put("shareType", shareType);

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
            }

            @Override
            public void onServerError(String message) {
                progressDialog.dismiss();
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    String type = data.optString("shareType");
                    updateShareBtnView(type, 1);
                }
                progressDialog.dismiss();
            }
        }).compatiblePost("https://social-api.example/social/share", requestEntity);
    }

    /**
     * Sends the token ids of the given friends and receives the allowances plus one SENDER and
     * COLOR pair per friend. These pairs become Friend objects, which mergeList names and installs
     * as inGameFriendsList. The refresh message is posted on any success, even when data is null
     * or parsing fails.
     */
    private void requestFriendsStatus(List<Friend> friendList) {
        progressDialog.show();
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));
        StringBuilder sb = new StringBuilder();
        if (friendList.size() > 0) {
            for (int i = 0; i < friendList.size(); i++) {
                Friend friend = friendList.get(i);
                sb.append(friend.getTokenId() + ",");
            }
            sb.setLength(sb.length() - 1);
        }
        requestEntity.put("friendList", sb.toString());

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                // The dialog may already have been closed by the caller's own callback, so it is
                // dismissed only if it is showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(FacebookSocialActivity.this,
                        ResourceMan.getStringId(FacebookSocialActivity.this, "network_error_notice"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerError(String message) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    Log.e(TAG, "requestFriendsStatus onSocialSuccess data:" + data);
                    try {
                        // This response's can_receive feeds residue_receive, the receive
                        // allowance. The initstatus field of the same name feeds can_receive, the
                        // red-point flag.
                        residue_receive = data.optInt("can_receive", 0);
                        residue_send = data.optInt("can_send", 0);
                        JSONArray array = data.optJSONArray("data");
                        List<Friend> friends = new ArrayList<Friend>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject friendObject = array.getJSONObject(i);
                                Friend friend = new Friend();
                                // Only the token id and the state come from the response;
                                // mergeList fills in the name and picture.
                                friend.setTokenId(friendObject.optString("SENDER"));
                                friend.setState(friendObject.optInt("COLOR"));
                                friends.add(friend);

                            }
                        }
                        mergeList(friends);//merge data
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message message = Message.obtain(socialHandler);
                message.what = REQUEST_UPDATE_PRESENT_FRIENDS;
                socialHandler.sendMessage(message);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }).compatiblePost("https://social-api.example/social/getfriendlist", requestEntity);
    }

    private void mergeList(List<Friend> list) {
        for (int i = 0; i < list.size(); i++) {
            boolean isExists = false;
            Friend friend = list.get(i);
            String fbid = friend.getTokenId();
            for (int j = 0; j < inGameFriendsList.size(); j++) {
                Friend f = inGameFriendsList.get(j);
                if (fbid.equals(f.getTokenId())) {
                    friend.setName(f.getName());
                    friend.setPicture(f.getPicture());
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                if (inGameFriendMap.containsKey(fbid)) {
                    Friend f = inGameFriendMap.get(fbid);
                    friend.setName(f.getName());
                    friend.setPicture(f.getPicture());
                } else {
                    friend.setName("未知好友");
                    String imageUri = "drawable://" + ResourceMan.getDrawableId(this, "a1_sdk_floatview_default_avatar");
                    friend.setPicture(imageUri);
                }
            }

        }
        // After this assignment, inGameFriendsList is no longer the capped subList or the list
        // object the present adapter was built with.
        inGameFriendsList = list;
    }

    /**
     * Collects ids whose state fits, up to the remaining allowance: sending takes states 2 and 3,
     * receiving takes states 1 and 2. With residue_send 2 and states 3, 0, 2, 3, it takes the
     * first and third friends and returns before the fourth. An allowance of 0 returns an empty
     * list.
     */
    private List<String> getFriendListFromStatus(int status) {// send :1 ; receive :0
        //status:0为可领取；1 为可赠送
        List<String> fbids = new ArrayList<String>();
        int size = inGameFriendsList.size();
        int limit_size = residue_receive;
        if (status == 1) {
            limit_size = residue_send;
        }

        if (size != 0) {
            for (int i = 0; i < size; i++) {
                Friend f = inGameFriendsList.get(i);
                // The cap is checked before each friend, so the result never holds more ids than
                // the allowance.
                if (fbids.size() >= limit_size) {
                    return fbids;
                }
                int state = f.getState();//状态，0：没有动作，1：可领取，2：可领取&可赠送，3：可赠送
                if (status == 1) {
                    if (3 == state || 2 == state) {
                        fbids.add(f.getTokenId());
                    }
                } else {
                    if (1 == state || 2 == state) {
                        fbids.add(f.getTokenId());
                    }
                }

            }

        }

        return fbids;
    }

    private TreeMap parseJson2Map(JSONObject jsonObject) {
        TreeMap map = new TreeMap<Integer, JSONObject>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                try {
                    String keyString = keys.next();
                    Integer key = Integer.parseInt(keyString);
                    JSONObject value = new JSONObject(jsonObject.getString(keyString));
                    map.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Reads can_receive for the red point, and exist_function to show the present-gift tab only
     * when it equals 1. Server errors are silent, while network errors show a toast.
     */
    private void requestRedPointStatus() {
        HttpRequestEntity requestEntity = new HttpRequestEntity(socialInitBundle);
        long mTimestamp = System.currentTimeMillis() / 1000;
        long diff = socialInitBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(mTimestamp + diff));

        new SocialApi(new SocialApi.SocialCallback() {
            @Override
            public void onNetworkError() {
                Toast.makeText(FacebookSocialActivity.this,
                        ResourceMan.getStringId(FacebookSocialActivity.this, "network_error_notice"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerError(String message) {
            }

            @Override
            public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data = paraseJsonData(jsonObject);
                if (data != null) {
                    can_receive = data.optInt("can_receive", 0);
                    exist_function = data.optInt("exist_function", 0);//活动存在标识，1存在，0不存在
                    if (can_receive == 0) {
                        iv_present_red_point.setVisibility(View.GONE);
                    } else {
                        iv_present_red_point.setVisibility(View.VISIBLE);
                    }
                    if (exist_function == 1) {
                        fl_present_gift.setVisibility(View.VISIBLE);
                    } else {
                        fl_present_gift.setVisibility(View.GONE);
                    }
                }
            }
        }).compatiblePost("https://social-api.example/social/initstatus", requestEntity);
    }

    /**
     * Unwraps the common server envelope: "result" equal to 1 yields the "data" object, which can
     * be null if the key is absent. Any other result shows the server's "msg" as a toast and
     * returns null, so callers that check for null skip a failed result.
     */
    private JSONObject paraseJsonData(JSONObject paramObject) {
        int result = paramObject.optInt("result");
        JSONObject object;
        if (1 == result) {
            object = paramObject.optJSONObject("data");
        } else {
            String message = paramObject.optString("msg");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            object = null;
        }
        return object;
    }

    /**
     * Writes the state back into socialInfo so the next click picks claim or share correctly, then
     * swaps the background. State 1 uses the "_get_btn" drawable, such as "line_get_btn". State 2
     * uses "_got_btn" and disables clicks. State 0 changes only socialInfo. Types other than LINE
     * or FACEBOOK, compared without case, return at once.
     */
    private void updateShareBtnView(String type, int state) {
        String resourceName;
        Button shareBtn;
        if ("LINE".equalsIgnoreCase(type)) {
            shareBtn = btnLineShare;
            socialInfo.setShareStatusL(state);
            resourceName = "line";
        } else if ("FACEBOOK".equalsIgnoreCase(type)) {
            shareBtn = btnFacebookShare;
            socialInfo.setShareStatusF(state);
            resourceName = "facebook";
        } else {
            // Error Resource Name
            return;
        }

        Drawable background;
        switch (state) {
            case 0: // 分享 Do Nothing
                break;
            case 1: // 領取
                resourceName += "_get_btn";
                background = getResources().getDrawable(ResourceMan.getDrawableId(this, resourceName));
                shareBtn.setBackgroundDrawable(background);
                break;
            case 2: // 完成
                resourceName += "_got_btn";
                background = getResources().getDrawable(ResourceMan.getDrawableId(this, resourceName));
                shareBtn.setClickable(false);
                shareBtn.setBackgroundDrawable(background);
                break;
        }
    }

    private void updateGiftBtnView(int rewardId, int status) {// 禮物狀態flush
        ImageView awardChecked = (ImageView) findViewById(ResourceMan.getResourceId(this, "image_award_checked"));
        ImageView awardGot = (ImageView) findViewById(ResourceMan.getResourceId(this, "image_award_got"));
        switch (status) {
            case 0: // 分享
                break;
            case 1:
                awardChecked.setVisibility(View.VISIBLE);
                awardGot.setVisibility(View.GONE);
                break;
            case 2: // 完成
                awardChecked.setVisibility(View.VISIBLE);
                awardGot.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Adds the token on a tick and removes its first match on an untick. It does not check for
     * duplicates and relies on each click alternating the box.
     */
    private void updateInvitableFriendsList(boolean state, String item) {
        if (inviteFriendsToken == null) {
            inviteFriendsToken = new ArrayList<String>();
        }
        if (state) {
            inviteFriendsToken.add(item);
        } else {
            inviteFriendsToken.remove(item);
        }
        System.out.println("updateInvitableFriendsList:------invitableFriendsList.size=" + inviteFriendsToken.size());
    }

    /**
     * Needs a non-empty selection. The Facebook result comes back through onInvitedSucess, which
     * passes it to requestServerInvited.
     */
    private void requestFacebookInviteFriends() {
        if (inviteFriendsToken == null || inviteFriendsToken.size() == 0) {
            Toast.makeText(this, "未選取Facebook好友", Toast.LENGTH_SHORT).show();
        } else {
            String msg = socialInfo.getInviteMessage();
            String title = socialInfo.getInviteTitle();
            facebookWrapper.inviteFacebookFriends(this, title, msg, inviteFriendsToken, this);
        }

    }

    /**
     * Copies every auth value into socialInitBundle, so later server requests carry them and
     * requestServerSocialInitial can read "name". The picture value also loads the avatar, and
     * posting REQUEST_SOCIAL_INIT starts the data load.
     */
    @Override
    public void onAuthSuccess(Map<String, String> params) {
        System.out.println("----------callbackSuccess------------" + params.toString());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            socialInitBundle.putString(entry.getKey(), entry.getValue());
            if ("picture".equals(entry.getKey())) {
                ImageLoader.getInstance(this).load(entry.getValue(), userAvtar);
            }
        }
        Message message = Message.obtain(socialHandler);
        message.what = REQUEST_SOCIAL_INIT;
        socialHandler.sendMessage(message);
    }

    @Override
    public void onAuthError(String message) {
        System.out.println("----------onAuthError------------" + message);
    }

    /**
     * Cancelling Facebook auth closes the screen, while an auth error only logs and leaves the
     * screen open with no data.
     */
    @Override
    public void onAuthCancel(Map<String, String> params) {
        System.out.println("----------onAuthCancel------------" + params);
        dispose();
    }

    @Override
    public void onInvitedCancel() {
    }

    @Override
    public void onInvitedError(String message) {

    }

    @Override
    public void onInvitedSucess(String requestId, List<String> friendsFBId) {
        System.out.println("----------onInvitedSucess:-" + requestId + "-----------" + friendsFBId);
        requestServerInvited(requestId, friendsFBId);
    }

    /**
     * A completed Facebook share is reported with its post id. Cancel and error are ignored, so
     * the button stays in the share state.
     */
    @Override
    public void onShareSucess(String postId) {
        System.out.println("----------onShareSucess:-" + postId);
        requestServerShared(postId, "FACEBOOK");
    }

    @Override
    public void onShareCancel() {

    }

    @Override
    public void onShareError(String message) {

    }

    /**
     * finish is called only if the Activity is not already finishing, so the close button and auth
     * cancel can both call this method.
     */
    private void dispose() {
        if (!isFinishing()) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
