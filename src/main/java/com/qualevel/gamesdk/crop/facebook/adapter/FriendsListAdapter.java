package com.qualevel.gamesdk.crop.facebook.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.qualevel.gamesdk.crop.facebook.bean.Friend;

import java.util.List;

/** A friends grid that remembers which positions are selected (the invite check boxes). */
public abstract class FriendsListAdapter extends CommonAdapter<Friend> {
    /**
     * Keyed by position, not by friend, so after setDatas or a reorder the selections stay on the
     * old positions. Clear them when the list changes.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    public FriendsListAdapter(Context context, List<Friend> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public boolean getIsSelected(int position) {
        return selected.get(position, false);
    }

    public void setIsSelected(int position, boolean isSelected) {
        selected.put(position, isSelected);
    }

    public void clearSelectedState() {
        selected.clear();
    }

    /** Shows another list from now on. */
    public void setDatas(List<Friend> datas) {
        // Neither clears the selection nor notifies the list, so the caller must do both.
        mDatas = datas;
    }
}
