/*
 * Collects the account whose password is to be recovered and passes it to the caller's Callable
 * once it passes validation. The submit button trims the input, checks it, and prefixes the chosen
 * area code in the "(code)number" form that AccountCenterDialog parses. The area stays null until
 * the user picks a country, so without a choice the raw input is passed on. The bottom text starts
 * an external view intent instead of continuing the flow.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * description: AccountDialog, 输入要找回密码的账号
 */
public class AccountDialog extends CommonScaleDialog {

    private EditText mUserNameEdit;
    /**
     * Set only by the area chooser callback; null until a country is picked.
     */
    private String mArea;

    public AccountDialog(Activity activity, Callable callable) {
        super(activity);
        setSubContentView("lt_input_account_dialog", true,1);
        setLtTitle("\u627e\u56de\u5bc6\u7801");
        setTopTvType(3);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int subViewId) {
                View areaItemView = view.findViewById(ResUtil.getId(activity, "item_username"));
                mUserNameEdit = CommonViewUtil.setCommonEdit(activity, view, "\u8bf7\u8f93\u5165\u60a8\u8981\u627e\u56de\u5bc6\u7801\u7684\u8d26\u53f7", "item_username");
                CommonViewUtil.setChooseAreaItem(activity, view, areaItemView, new Callable<CountryBean>() {
                    @Override
                    public void call(CountryBean countryBean) {
                        mArea = countryBean.getArea();
                    }
                });
            }
        });
        setBackType(1);
        setSubmitText("\u4e0b\u4e00\u6b65", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShushuLogHelper.getInstance().clickReport(activity, "\u4e0b\u4e00\u6b65");
                String username = mUserNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.show("\u8bf7\u8f93\u5165\u8981\u627e\u56de\u5bc6\u7801\u7684\u8d26\u53f7");
                    return;
                }
                // Length is checked after trimming and allows 6 to 32 characters inclusive; a
                // 5-character entry stops here with a toast.
                if (username.length() < 6 || username.length() > 32) {
                    ToastUtils.show("\u8bf7\u8f93\u5165\u957f\u5ea6\u4e3a6\u523032\u4f4d\u7684\u8d26\u53f7");
                    return;
                }
                String accountName = username;
                // Area "852" with input "12345678" yields "(852)12345678"; no area or area "86"
                // passes the input unchanged.
                if (!PreCheck.isAnyBlankOrNull(mArea) && !"86".equals(mArea)){
                    accountName = "(" + mArea + ")" + accountName;
                }
                callable.call(accountName);
            }
        }));
        setBottomText("\u5fd8\u8bb0\u8d26\u53f7", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShushuLogHelper.getInstance().clickReport(activity, "\u5fd8\u8bb0\u8d26\u53f7");
                Uri uri = Uri.parse(AesUtil.decrypt(""));
                Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        }));
    }
}
