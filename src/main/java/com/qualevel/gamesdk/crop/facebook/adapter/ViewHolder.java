package com.qualevel.gamesdk.crop.facebook.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Holds an item view of a list and the views found in it by id, so each is looked up once. */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false, so the list attaches the view itself; parent supplies only the
        // layout params.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The holder lives in the item view's tag. Binding code must not set that tag, or the view
        // is inflated again for every item.
        convertView.setTag(this);
    }

    /** The holder of a recycled item view, or a new item view inflated from layoutId. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A view whose tag is not a holder is not reused; a new view is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id not in the layout gives null, which is looked up again on every call.
            views.put(viewId, view);
        }
        return view;
    }
}
