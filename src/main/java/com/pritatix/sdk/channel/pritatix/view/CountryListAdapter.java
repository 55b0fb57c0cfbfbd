/*
 * Backs a country list, rendering each CountryBean as a row with "+area" and the country name,
 * inflated from lt_country_list_item under the dark or normal dialog theme. setSelectedCountries
 * replaces the rows and notifies the list. Rows are recycled through a ViewHolder stored in each
 * view's tag.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<CountryBean> mList;

    public CountryListAdapter(Activity activity) {
        mActivity = activity;
        mList = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current rows stay. An empty list clears them. Elements are
     * copied into the adapter's own list, so later changes to the caller's list do not show.
     */
    public void setSelectedCountries(ArrayList<CountryBean> countryList) {
        if (countryList == null) {
            return;
        }
        mList.clear();
        mList.addAll(countryList);
        notifyDataSetChanged();
    }


    /**
     * 获取列表的所有数据
     *
     * @return 返回当前的列表数据
     */
    public List<CountryBean> getData() {
        // Returns the internal list itself. Changes made through it appear only after
        // notifyDataSetChanged.
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a country after the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            CountryBean countryBean = mList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                int itemId = ResUtil.getResId(mActivity, "layout", "lt_country_list_item");
                Context context;
                // The theme is picked only when a row is first inflated, so recycled rows keep the
                // theme they were created with.
                if (SdkConfigManager.getInstanse().isDarkMode()) {
                    context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", "LtDialogNight"));
                } else {
                    context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", "LtDialogNormal"));
                }
                convertView = LayoutInflater.from(context).inflate(itemId, null);
                holder.areaView = (TextView) convertView.findViewById(ResUtil.getId(mActivity, "country_area"));
                holder.nameView = (TextView) convertView.findViewById(ResUtil.getId(mActivity, "country_name"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.areaView.setText("+" + countryBean.getArea());
            holder.nameView.setText(countryBean.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If binding throws, the trace is printed and whatever convertView holds at that point is
        // returned.
        return convertView;
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView areaView;
        public TextView nameView;
    }
}
