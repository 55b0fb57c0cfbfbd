/*
 * Row adapter for list views that inflates one layout per row and hands each row's ViewHolder and
 * data item to a subclass's convert. Rows come from mDatas by position, and view reuse goes
 * through ViewHolder.get.
 */
package com.pritatix.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，行视图由 {@link ViewHolder} 复用，子类只需实现 convert 绑定数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mLayoutId;

    /**
     * @param layoutId 行布局的资源 id
     */
    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is reused when convertView came from ViewHolder, so convert must set every
        // view of the row, or old values stay.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 把 item 的数据绑定到 holder 的视图上
     */
    public abstract void convert(ViewHolder holder, T item);
}
