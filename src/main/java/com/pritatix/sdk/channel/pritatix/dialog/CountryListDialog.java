/*
 * Shows a searchable country list in a dialog placed over an anchor view, and hands the tapped
 * CountryBean to the callback before dismissing. The constructor only configures the dialog; the
 * views are filled in initViewAction once the dialog reports its root view. After that, window and
 * params are cached, the window's top-left is moved to the anchor's screen position, and its width
 * is set to the anchor's measured width. Opening or closing the soft keyboard runs the positioning
 * again. allCountries holds the full list, while selectedCountries is the filtered subset that the
 * adapter and the click handler share.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.channel.pritatix.view.CountryListAdapter;
import com.pritatix.sdk.channel.pritatix.view.SoftKeyboardStateHelper;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.ArrayList;

public class CountryListDialog {

    private Activity mActivity;
    private CustomScaleDialog mDialog;
    private Window window;
    private WindowManager.LayoutParams params;

    private Callable<CountryBean> mCallable;
    private View mView;
    private int mScreenOrientation;
    private SoftKeyboardStateHelper softKeyboardStateHelper;

    public CountryListDialog(Activity context, View view, Callable callable){
        try {
            mActivity = context;
            mCallable = callable;
            mView = view;

            mDialog = CustomScaleDialog.newInstance(mActivity, 1);
            mDialog.setLayoutRatio(-1, -1f, -1f, -1f);
            mDialog.setStyle(2
                    , ResUtil.getResId(mActivity, "style", "LtCountryListDialog"));
            mDialog.setContentView("lt_country_list_dialog", true);

            float windowsWidth = 0.74f;
            // The width ratio 0.74 is applied here, but setDialogWidth later sets the window width
            // to the anchor's measured width.
            mDialog.setLayoutRatio(windowsWidth, -1f, 0.32f, -1);
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View rootView, int screenOrientation) {
                    // The orientation is stored so the keyboard callbacks can reposition with the
                    // same vertical offset that was used on creation.
                    mScreenOrientation = screenOrientation;

                    initViewAction(rootView, screenOrientation);
                }
            });

            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);

            // listener is a field initializer, so it is already assigned when this constructor
            // body runs.
            softKeyboardStateHelper = new SoftKeyboardStateHelper(mActivity);
            softKeyboardStateHelper.addSoftKeyboardStateListener(listener);
            // Both cancel and dismiss unregister the keyboard listener, so a closed dialog is no
            // longer repositioned; show registers it again.
            mDialog.setCancelDismissListener(new CustomScaleDialog.CancelDismissListener() {
                @Override
                public void onCancel() {
                    softKeyboardStateHelper.removeSoftKeyboardStateListener(listener);
                }

                @Override
                public void onDismiss() {
                    softKeyboardStateHelper.removeSoftKeyboardStateListener(listener);
                }
            });

            mDialog.setLifeCycleListener(new CustomScaleDialog.LifeCycleListener() {
                @Override
                public void onResume() { }

                @Override
                public void onPause() {
                    dismiss();
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * allCountries keeps the full list for filtering; selectedCountries is the list the adapter
     * displays, so list positions index into it.
     */
    private ArrayList<CountryBean> allCountries = new ArrayList<>();
    private ArrayList<CountryBean> selectedCountries = new ArrayList<>();
    private void initViewAction(View rootView, int screenOrientation) {
        try {
            // cancelId holds the search field's id, not the clear button's.
            final int cancelId = ResUtil.getResId(mActivity, "id", "country_search_edit");
            ListView lvCountry = rootView.findViewById(
                    ResUtil.getResId(mActivity, "id", "country_list"));
            final EditText searchEdit = rootView.findViewById(cancelId);
            CommonViewUtil.setEditTextInputSpace(searchEdit);

            final ImageView ivCancel = rootView.findViewById(
                    ResUtil.getResId(mActivity, "id", "choose_country_cancel"));
            // Clearing the text fires afterTextChanged with an empty key, which matches every
            // country and restores the full list.
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdit.setText("");
                    ivCancel.setVisibility(View.GONE);
                }
            });

            // Both lists are rebuilt each time the dialog creates its view, so they follow the
            // manager's current country list.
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
                    // The position refers to the filtered list. For example, if a search leaves
                    // three matches, position 0 is the first match, not the first country overall.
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
                    // case-insensitively as a substring of the area or the name. For example,
                    // "+86" becomes "86" and keeps entries whose area contains "86". An empty key
                    // matches every entry, because contains("") is true.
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

                    // The refilled list object is handed back to the adapter so it redraws the
                    // current matches.
                    countryListAdapter.setSelectedCountries(selectedCountries);
                }
            });

            // The window and its attributes can only be read once the dialog exists.
            // setShowPosition and the keyboard callbacks depend on these two fields.
            window = mDialog.getDialog().getWindow();
            params = window.getAttributes();
            setShowPosition(screenOrientation);
            setDialogWidth();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the window's top-left to the anchor's screen coordinates. With LEFT|TOP gravity, x and
     * y act as offsets from the screen's top-left. In orientation 0 it is lifted 20 px; for an
     * anchor at (100, 600), that gives (100, 580).
     */
    private void setShowPosition(int screenOrientation){
        try {
            int[] position = new int[2];
            mView.getLocationOnScreen(position);

            params.x = position[0];
            if(screenOrientation == 0){
                params.y = position[1] -20;
            } else {
                params.y = position[1];
            }

            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取城市选择弹窗的坐标为：" + params.x + "-" + params.y);
            window.setAttributes(params);
            window.setGravity(Gravity.LEFT | Gravity.TOP);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The layout can move when the keyboard opens or closes, so both events re-read the anchor's
     * position and place the window again.
     */
    private SoftKeyboardStateHelper.SoftKeyboardStateListener listener
            = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeight) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "键盘打开");
            setShowPosition(mScreenOrientation);
        }
        @Override
        public void onSoftKeyboardClosed() {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "键盘关闭");
            setShowPosition(mScreenOrientation);
        }
    };

    private void setDialogWidth() {
        try {
            // Posting to the anchor runs this after its layout pass, so the measured size is
            // filled in. Only the width is used; the height is logged, and the window height wraps
            // its content.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    int width = mView.getMeasuredWidth();
                    int height = mView.getMeasuredHeight();

                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取输入框的宽高为：" + width + "-" + height);
                    window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void show(){
        if(softKeyboardStateHelper != null){
            // The listener is registered again because a previous cancel or dismiss removed it.
            softKeyboardStateHelper.addSoftKeyboardStateListener(listener);
        }
        if(mDialog != null){
            mDialog.show(mActivity);
        }
    }

    public void dismiss(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }
}
