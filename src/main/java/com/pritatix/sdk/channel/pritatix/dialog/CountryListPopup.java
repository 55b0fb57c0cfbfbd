/*
 * Shows the same searchable country list as a PopupWindow that drops down under an anchor view,
 * and passes the tapped CountryBean to the callback before dismissing. Nothing is built in the
 * constructors. The first show call inflates the layout with a day or night theme, wires up search
 * and clicks, and shows the popup. Later show calls toggle the same popup. allCountries is the
 * full list, and selectedCountries is the filtered list that the adapter and the click handler
 * share.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.channel.pritatix.view.CountryListAdapter;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;

public class CountryListPopup {
    private Activity mActivity;
    private PopupWindow mPopupWindow;

    private Callable<CountryBean> mCallable;
    private View mTargetView; //弹窗锚点view
    private int mWidth;

    /**
     * The width is read from the anchor at construction. If the anchor has not been laid out yet,
     * this is 0 and the popup ends up 10 px wide.
     */
    public CountryListPopup(Activity context, View view, Callable callable){
        try {
            mActivity = context;
            mCallable = callable;
            mTargetView = view;
            mWidth = view.getWidth();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes an explicit width for callers whose anchor has no measured size yet.
     */
    public CountryListPopup(Activity context, int width, View view, Callable callable){
        try {
            mActivity = context;
            mCallable = callable;
            mTargetView = view;
            mWidth = width;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private ArrayList<CountryBean> allCountries = new ArrayList<>();
    private ArrayList<CountryBean> selectedCountries = new ArrayList<>();
    /**
     * Runs only on the first show, while mPopupWindow is still null. The search text and filter
     * state then carry over to later shows.
     */
    private void initViewAction() {
        try {
            int rootViewId = ResUtil.getResId(mActivity, "layout", "lt_country_list_dialog");
            // Inflating through a themed context makes the layout's style attributes resolve to
            // the night or normal dialog style.
            Context mContext = new ContextThemeWrapper(
                    mActivity, SdkConfigManager.getInstanse().isDarkMode()
                    ? ResUtil.getResId(mActivity, "style", "LtDialogNight")
                    : ResUtil.getResId(mActivity, "style", "LtDialogNormal"));
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            View rootView = mLayoutInflater.inflate(rootViewId, null);

            // cancelId holds the search field's id, not the clear button's.
            final int cancelId = ResUtil.getResId(mActivity, "id", "country_search_edit");
            int listId = ResUtil.getResId(mActivity, "id", "country_list");
            int tipId = ResUtil.getResId(mActivity, "id", "country_list_empty_tv");
            ListView lvCountry = rootView.findViewById(listId);
            TextView tv = rootView.findViewById(tipId);
            // The empty-text view appears whenever the filter leaves no countries.
            lvCountry.setEmptyView(tv);

            final EditText searchEdit = rootView.findViewById(cancelId);
            CommonViewUtil.setEditTextInputSpace(searchEdit);
            final ImageView ivCancel = rootView.findViewById(
                    ResUtil.getResId(mActivity, "id", "choose_country_cancel"));
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdit.setText("");
                    ivCancel.setVisibility(View.GONE);
                }
            });

            allCountries.clear();
            allCountries.addAll(PritatixUserManager.getInstance().getCountryBeanList());

            selectedCountries.clear();
            selectedCountries.addAll(allCountries);
            final CountryListAdapter countryListAdapter = new CountryListAdapter(mActivity);
            countryListAdapter.setSelectedCountries(selectedCountries);
            lvCountry.setAdapter(countryListAdapter);
            lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the filtered selectedCountries, because that is the
                    // list the adapter was given.
                    CountryBean item = selectedCountries.get(position);
                    if(mCallable != null){
                        mCallable.call(item);
                    }

                    dismiss();
                }
            });

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // The key is trimmed and any '+' is removed. It is then matched
                    // case-insensitively against the area or the name. For example, "+44" becomes
                    // "44". An empty key keeps every country.
                    String key = s.toString().trim();
                    if(TextUtils.isEmpty(key)){
                        ivCancel.setVisibility(View.GONE);
                    } else {
                        ivCancel.setVisibility(View.VISIBLE);
                    }

                    if (key.contains("+")) {
                        key = key.replace("+", "");
                    }

                    selectedCountries.clear();
                    for (CountryBean item : allCountries) {
                        if (item.getArea().toLowerCase().contains(key.toLowerCase())
                                || item.getName().toLowerCase().contains(key.toLowerCase())) {
                            selectedCountries.add(item);
                        }
                    }

                    countryListAdapter.setSelectedCountries(selectedCountries);
                }
            });

            // The popup uses the same night or normal style that was chosen for inflation, so the
            // frame matches its content.
            if(SdkConfigManager.getInstanse().isDarkMode()){
                mPopupWindow = new PopupWindow(mActivity, null
                        ,ResUtil.getResId(mActivity, "style", "LtDialogNight"));
            } else {
                mPopupWindow = new PopupWindow(mActivity, null
                        ,ResUtil.getResId(mActivity, "style", "LtDialogNormal"));
            }
            mPopupWindow.setContentView(rootView);
            //设置弹窗的宽高
            mPopupWindow.setWidth(mWidth + 10);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置允许在外点击消失
            mPopupWindow.setFocusable(true);
            //设置弹窗的背景
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // When the keyboard opens, the popup is resized rather than covered, so the list stays
            // reachable while typing.
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.showAsDropDown(mTargetView, -5, 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void show(){
        // The first call builds and shows the popup. Later calls hide it if it is showing and show
        // it otherwise. Focus is turned back on before reshowing so the search field can take
        // input.
        if(mPopupWindow == null){
            initViewAction();
        } else {
            if(mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
                mPopupWindow.setFocusable(false);
            } else {
                mPopupWindow.setFocusable(true);
                mPopupWindow.showAsDropDown(mTargetView, -5, 0);
            }
        }
    }

    public void dismiss(){
        // Does nothing before the first show, because the popup is only created then.
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
        }
    }
}
