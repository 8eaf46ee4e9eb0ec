/*
 * Takes a snapshot of one /social/basic reply in its constructor; nothing is read from the JSON
 * later. Absent keys become empty strings or 0. The two share statuses are the only mutable state,
 * and their setters change the snapshot in place with no request behind them.
 */
package com.qualevel.gamesdk.crop.facebook.bean;

import org.json.JSONObject;

/**
 * The role's social center data (/social/basic). Share status per channel: 0 not shared, 1 shared
 * with the reward to take, 2 reward taken.
 */
public class SocialInfo {
    private final String noticeTitle;
    private final String noticeMessage;
    private final String fansPage;
    private final int acceptNum;
    private final String inviteTitle;
    private final String inviteMessage;
    /**
     * This is not final because setShareStatusF replaces it. It starts as share_status_f, or 0
     * when that key is absent.
     */
    private int shareStatusF;
    private int shareStatusL;

    /**
     * data must not be null, because optString is called on it directly. optInt coerces a numeric
     * string, so "2" gives 2, while "x" or a missing key gives 0, which reads as not shared.
     */
    public SocialInfo(JSONObject data) {
        noticeTitle = data.optString("notice_title");
        noticeMessage = data.optString("notice_message");
        fansPage = data.optString("fans_page");
        // A missing accept_num counts as 0 accepted invites.
        acceptNum = data.optInt("accept_num");
        inviteTitle = data.optString("invite_title");
        inviteMessage = data.optString("invite_message");
        shareStatusF = data.optInt("share_status_f");
        shareStatusL = data.optInt("share_status_l");
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    public String getFansPage() {
        return fansPage;
    }

    public int getAcceptNum() {
        return acceptNum;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public int getShareStatusF() {
        return shareStatusF;
    }

    public void setShareStatusF(int shareStatusF) {
        this.shareStatusF = shareStatusF;
    }

    public int getShareStatusL() {
        return shareStatusL;
    }

    public void setShareStatusL(int shareStatusL) {
        this.shareStatusL = shareStatusL;
    }
}
