/*
 * Keeps one callback of each kind in a single shared instance, so code that runs after the call
 * that set it can still find the game's listener. A share dialog's result is one example. Each
 * setter replaces the callback held before, so a second request of the same kind answers only the
 * newer listener.
 */
package com.qualevel.gamesdk.callback;

/**
 * Holds the callbacks the game passed in, so that the screens started for it can answer later.
 */
public class CallbackInstance {
    /**
     * Created lazily by getInstance and never reset; the private constructor makes this the only
     * instance.
     */
    private static CallbackInstance instance;

    private LoginCallback loginCallback;
    private UserCenterCallback userCenterCallback;
    private PurchaseCallback purchaseCallback;
    private NoticeCallback noticeCallback;
    private LogoutCallback logoutCallback;
    private ShareCallback shareCallback;
    private FAQCallback faqCallback;
    private NoticeCallback announcementCallback;

    private CallbackInstance() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the getters and
     * setters themselves are not synchronized.
     */
    public static synchronized CallbackInstance getInstance() {
        if (instance == null) {
            instance = new CallbackInstance();
        }
        return instance;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public UserCenterCallback getUserCenterCallback() {
        return userCenterCallback;
    }

    public void setUserCenterCallback(UserCenterCallback userCenterCallback) {
        this.userCenterCallback = userCenterCallback;
    }

    public PurchaseCallback getPurchaseCallback() {
        return purchaseCallback;
    }

    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public NoticeCallback getNoticeCallback() {
        return noticeCallback;
    }

    public void setNoticeCallback(NoticeCallback noticeCallback) {
        this.noticeCallback = noticeCallback;
    }

    public LogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public FAQCallback getFaqCallback() {
        return faqCallback;
    }

    public NoticeCallback getAnnouncementCallback() {
        return announcementCallback;
    }
}
