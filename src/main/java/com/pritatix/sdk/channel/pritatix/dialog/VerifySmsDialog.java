/*
 * Runs the upstream-SMS check: it shows the masked user phone, plus the text to send and the
 * target number from MtCodeBean, offers copy and open-messaging buttons, and on confirmation calls
 * verify with that text. verify sends the text as an SMS code of type mo through the phone-code
 * login call and passes the result to the user manager's login handling, saving the phone as the
 * login username when the status is "0". Subclasses override only verify and reuse the same
 * screen.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * 短信上行验证（发送登录验证码返回 70023）：提示用户用本机号码把 content 发送到 number，
 * 发送后点“我已发送”，以 content 作验证码、类型 mo 走验证码登录。
 */
public class VerifySmsDialog extends CommonScaleDialog {

    /**
     * 验证码登录的登录方式编号（与短信登录一致）
     */
    protected static final int LOGIN_TYPE_SMS = 2;

    protected final Activity mActivity;
    protected final MtCodeBean mMtCodeBean;
    /**
     * 用户手机号，境外号码为 "(区号)号码"
     */
    protected final String mPhone;

    public VerifySmsDialog(final Activity activity, MtCodeBean mtCodeBean, String phone) {
        super(activity);
        mActivity = activity;
        mMtCodeBean = mtCodeBean;
        // A null phone becomes empty so displayPhone can call contains without a null check.
        mPhone = phone == null ? "" : phone;
        setSubContentView("lt_verify_sms_dialog", true, 1);
        setLtTitle("短信验证");
        setBackType(BACK_NORMAL_TYPE);
        setIDialogName("VerifySmsDialog");
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View contentView, int landscape) {
                initSmsView(activity, contentView);
            }
        });
        setSubmitText("我已发送，立即验证", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(activity, "我已发送短信");
                // Empty content means there is nothing to send, so no request is made; the content
                // is read and trimmed again on each call.
                if (PreCheck.isAnyBlankOrNull(getSmsContent())) {
                    ToastUtils.show("验证信息有误，请返回重新获取");
                    return;
                }
                verify(activity, getSmsContent());
            }
        }));
    }

    protected String getSmsContent() {
        // Both getters return trimmed text or an empty string, never null, so the views, the
        // clipboard and the SMS intent always get a string.
        return mMtCodeBean == null || mMtCodeBean.getContent() == null ? "" : mMtCodeBean.getContent().trim();
    }

    protected String getSmsNumber() {
        return mMtCodeBean == null || mMtCodeBean.getNumber() == null ? "" : mMtCodeBean.getNumber().trim();
    }

    private void initSmsView(final Activity activity, View view) {
        // Each view is optional: a layout without one simply skips that text or button.
        TextView tvPhone = (TextView) view.findViewById(ResUtil.getId(activity, "lt_tv_verify_phone"));
        if (tvPhone != null) {
            tvPhone.setText("为保障账号安全，请使用手机 " + displayPhone(mPhone) + " 发送以下短信完成验证");
        }
        TextView tvContent = (TextView) view.findViewById(ResUtil.getId(activity, "lt_tv_sms_content"));
        if (tvContent != null) {
            tvContent.setText(getSmsContent());
        }
        TextView tvNumber = (TextView) view.findViewById(ResUtil.getId(activity, "lt_tv_sms_number"));
        if (tvNumber != null) {
            tvNumber.setText(getSmsNumber());
        }
        View copyContent = view.findViewById(ResUtil.getId(activity, "lt_btn_copy_content"));
        if (copyContent != null) {
            copyContent.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(activity, "复制短信内容");
                    copy(activity, getSmsContent());
                }
            }));
        }
        View copyNumber = view.findViewById(ResUtil.getId(activity, "lt_btn_copy_number"));
        if (copyNumber != null) {
            copyNumber.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(activity, "复制短信号码");
                    copy(activity, getSmsNumber());
                }
            }));
        }
        View sendSms = view.findViewById(ResUtil.getId(activity, "lt_btn_send_sms"));
        if (sendSms != null) {
            sendSms.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(activity, "去发送短信");
                    openSmsApp(activity);
                }
            }));
        }
    }

    /**
     * "(852)12345678" 显示为 "+852 1234****"，国内号码直接打码
     */
    private static String displayPhone(String phone) {
        // Example: "(852)12345678" splits into area "852" and number "12345678", giving "+852 "
        // followed by getAccountName of the number; without both brackets the whole string goes to
        // getAccountName.
        if (phone.contains("(") && phone.contains(")")) {
            String area = phone.substring(phone.indexOf("(") + 1, phone.indexOf(")"));
            String number = phone.substring(phone.indexOf(")") + 1);
            return "+" + area + " " + StringUtil.getAccountName(number);
        }
        return StringUtil.getAccountName(phone);
    }

    private static void copy(Activity activity, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // "sms" is only the clip label; the copied text is what lands on the clipboard.
                cm.setPrimaryClip(ClipData.newPlainText("sms", text));
                ToastUtils.show("已复制");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开系统短信编辑页，收件人和内容已填好
     */
    private void openSmsApp(Activity activity) {
        try {
            // The smsto: URI fills the recipient and the sms_body extra fills the text; if no app
            // handles the intent, startActivity throws and the user is told to send by hand.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getSmsNumber()));
            intent.putExtra("sms_body", getSmsContent());
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("无法打开短信，请手动发送");
        }
    }

    /**
     * 用户确认已发送后的校验：以短信内容作验证码走验证码登录，结果交给登录流程处理；
     * 登录成功后登录流程会清空弹窗栈，失败时提示并留在本页可重试。
     */
    protected void verify(final Activity activity, String smsContent) {
        // mPhone is sent as the login phone exactly as stored, including the "(area)" prefix for
        // overseas numbers.
        CommonHttpService.phoneCodeLogin(activity, mPhone, smsContent, CommonHttpService.SMS_TYPE_MO, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                try {
                    // The username is saved only on status "0" and before handleLoginResult runs;
                    // failures still go to handleLoginResult.
                    if (baseBean != null && "0".equals(baseBean.getStatus())) {
                        PritatixUserManager.getInstance().saveLoginUsername(activity, mPhone);
                    }
                    // Login type 2, the same number used for SMS code login, is passed to the
                    // handler.
                    PritatixUserManager.getInstance().handleLoginResult(activity, baseBean, null, LOGIN_TYPE_SMS);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while saving or handling shows a generic toast, and the dialog
                    // stays open for another try.
                    ToastUtils.show("验证失败，请稍后重试");
                }
            }
        });
    }
}
