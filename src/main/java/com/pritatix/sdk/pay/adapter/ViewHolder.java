/*
 * Per-row cache that inflates a row layout once, stores itself as the row view's tag, and
 * remembers child views by id. CommonAdapter.getView calls get for each row, and subclasses bind
 * data through setText and setImageResource, which ignore ids the layout lacks.
 */
package com.pritatix.sdk.pay.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表行的视图缓存：行视图以 tag 保存自己的 ViewHolder，子视图按 id 查找一次后缓存。
 */
public class ViewHolder {

    /**
     * Maps view ids to child views already found, so findViewById runs once per id per row.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets get recognise this row view when the list hands it back for reuse.
        mConvertView.setTag(this);
    }

    /**
     * convertView 为空（或不是本类创建的）时 inflate 新行，否则复用它的 ViewHolder
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled view whose tag is not a ViewHolder, or is null, is not reused and a new row
        // is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    /**
     * 按 id 取子视图，找不到时返回 null
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Failed lookups are not cached, so a missing id is searched again on each call.
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        // The cast is unchecked: asking for the wrong view type throws ClassCastException where
        // the caller assigns the result.
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * Returns this so calls can be chained; a missing view is skipped quietly.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        if (tv != null) {
            tv.setText(text);
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        if (iv != null) {
            iv.setImageResource(resId);
        }
        return this;
    }
}
