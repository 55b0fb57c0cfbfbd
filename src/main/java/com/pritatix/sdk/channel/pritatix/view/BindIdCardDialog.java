/*
 * Builds the real-name binding dialog and runs its verification-code flow through one shared
 * instance. createBindIdCardDialog wires the dialog buttons; when the sub view is created,
 * initBindIdCardView finds the phone, code, name and ID card fields and stores them in instance
 * fields that the submit listener reads later. The bind-account, get-code and submit clicks reach
 * the caller's Callable as a string map keyed by "action" ("bindAccount", "code" or "submit").
 * After sending a code request, the caller passes the response to setCodeBtn, which starts the
 * button countdown, reloads the image captcha or shows the error. stopTimer cancels a running
 * countdown.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.dialog.AliVerifyDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BindIdCardDialog {

    /**
     * Holds the most recently started countdown so stopTimer can cancel it.
     */
    private CountDownTimer mTimer;
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile BindIdCardDialog _instance;
    /**
     * Read only by the one-argument setCodeBtnCountDown; the two-argument overload's parameter of
     * the same name shadows it.
     */
    private static final long countDownTime = 120000;//默认倒计时120秒

    private EditText mCodeEdit;
    /**
     * Set only by setVerifyView, so it stays null unless a guest with verify type "1" opened the
     * dialog.
     */
    private EditText mImgCodeEdit;
    private SimpleDraweeView mCodeImage;
    private EditText mRealNameEdit;
    private EditText mIdCardEdit;
    /**
     * Assigned only when no phone number was passed in; otherwise it keeps whatever an earlier
     * dialog left there.
     */
    private EditText mPhoneNumWithBtn;
    /**
     * Set on every captcha load and sent as "timestamp" with the image code, so it must match the
     * id in the captcha URL currently shown.
     */
    private long mTimestamp;

    /**
     * Every dialog built from this single instance writes the same view fields, so the latest
     * dialog's views replace those of any earlier one.
     */
    public static BindIdCardDialog getInstance() {
        if (_instance == null) {
            synchronized (BindIdCardDialog.class) {
                if (_instance == null) {
                    _instance = new BindIdCardDialog();
                }
            }
        }
        return _instance;
    }

    /**
     * 绑定实名认证弹框
     *
     * @param isGuest 是否游客账号
     */
    public CommonScaleDialog createBindIdCardDialog(final Activity activity, String title, final String phoneNum,
                                                    final boolean isGuest, final Callable<Map<String, String>> callable) {

        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_bind_id_card", true);
        dialog.setLtTitle(title);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int subviewIndex) {
                // The input fields are assigned only here, so the submit listener depends on this
                // callback having run first.
                initBindIdCardView(activity, view, phoneNum, isGuest, callable);
            }
        });
        //游客账号需要显示关联账号
        if (isGuest) {
            // Guests get an extra link that only reports "bindAccount" to the caller and leaves
            // the dialog alone.
            dialog.setBindAccountVisible(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "bindAccount");
                    callable.call(map);
                }
            });
        }

        //显示遇到问题
        dialog.setTopTipVisible("遇到问题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeated taps so the help report is not sent twice.
                if (BaseUtil.isFastClick()) {
                    return;
                }

                // Guests and regular accounts are reported with different help type codes before
                // the shared help page opens.
                if (isGuest) {
                    //绑定实名游客账号提供帮助
                    PritatixUserManager.getInstance().ssHelpServiceReport(activity, "7");
                } else {
                    //绑定实名提供帮助
                    PritatixUserManager.getInstance().ssHelpServiceReport(activity, "6");
                }
                PritatixSDK.getInstance().helper("lt_sdk_helper", null, null, null);

            }
        });

        dialog.setSubmitText(ResUtil.getString(activity, "lt_next_step"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick()) {
                    return;
                }

                // Collects the validated inputs; any failed check shows a toast and returns before
                // the caller is called.
                Map<String, String> map = new HashMap<>();

                //校验手机号码
                if (PreCheck.isAnyBlankOrNull(phoneNum)) {
                    // The phone is read from the input field only when none was passed in; if the
                    // field was never created, the click does nothing.
                    if (mPhoneNumWithBtn == null) {
                        return;
                    }
                    String phone = mPhoneNumWithBtn.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(phone)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                    map.put("phoneNum", phone);
                }

                //校验验证码
                String code = mCodeEdit.getText().toString().trim();
                // Only blankness is checked; the code's length or content is left to the caller.
                if (PreCheck.isAnyBlank(code)) {
                    ToastUtils.show("请输入验证码");
                    return;
                }
                map.put("code", code);

                //校验真实姓名
                String realName = mRealNameEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(realName)) {
                    ToastUtils.show("请输入真实姓名");
                    return;
                }
                map.put("realName", realName);

                //校验身份证号码
                String idCard = mIdCardEdit.getText().toString().trim();
                // An empty or malformed ID number fails this format check.
                if (!PreCheck.isIdCard(idCard)) {
                    ToastUtils.show("请输入正确的身份证号码");
                    return;
                }
                map.put("idCard", idCard);


                // For guests with verify type "1", the image code is only checked for being
                // non-blank here and is not added to the map.
                if (isGuest && "1".equals(PritatixUserManager.getInstance().getVerifyType())) {//游客账号
                    String imgCode = mImgCodeEdit.getText().toString().trim();
                    if (PreCheck.isAnyBlank(imgCode)) {//图形验证为空
                        ToastUtils.show("请先输入图形验证码");
                        return;
                    }
                }

                // The action is set last, so the caller only sees "submit" once every field passed
                // validation.
                map.put("action", "submit");
                callable.call(map);

            }
        });

        return dialog;
    }

    /**
     * 初始化绑定实名界面
     *
     * @param isGuest  是否游客账号
     */
    private void initBindIdCardView(Activity activity, View view, final String phoneNum,
                                    final boolean isGuest, final Callable<Map<String, String>> callable) {

        // With no known phone the editable phone row is shown; otherwise the number is shown
        // masked and the input row is hidden.
        if (TextUtils.isEmpty(phoneNum)) {
            mPhoneNumWithBtn = CommonViewUtil.setPhoneWithBtn(activity, view, View.GONE, null);

        } else {
            TextView phoneNumText = (TextView) CommonViewUtil.setViewVisibility(activity, view, ResId.id.lt_bind_phone_num, View.VISIBLE);
            // For example "13812345678" matches as "138", a greedy middle, then "5678", giving
            // "138****5678"; a string shorter than seven characters does not match and is shown
            // unchanged.
            phoneNumText.setText(phoneNum.replaceAll("(.{3}).*(.{4})", "$1****$2"));//保留前3位和后4位，中间以*号遮挡

            CommonViewUtil.setViewVisibility(activity, view, "item_phone_with_btn", View.GONE);
        }

        // The image captcha row exists only for guests whose verify type is "1".
        if (isGuest && PritatixUserManager.getInstance().getVerifyType().equals("1")) {
            setVerifyView(activity, view, callable);
        }

        mCodeEdit = CommonViewUtil.setCode(activity, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                if (BaseUtil.isFastClick()) {
                    return;
                }

                // Uses the number passed in, or falls back to the typed one, which must pass the
                // phone check.
                String phoneNumCode = phoneNum;
                Map map = new HashMap<>();
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneNumCode = mPhoneNumWithBtn.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(phoneNumCode)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                }

                map.put("phoneNum", phoneNumCode);
                map.put("action", "code");

                // Three paths: type "1" guests send the image code and its timestamp, type "2"
                // guests must pass AliVerifyDialog first, and everyone else sends only phone and
                // action.
                if (isGuest && PritatixUserManager.getInstance().getVerifyType().equals("1")) {
                    String imgCode = mImgCodeEdit.getText().toString().trim();
                    if (PreCheck.isAnyBlank(imgCode)) {
                        ToastUtils.show("请先完成图形验证");
                        return;
                    }

                    map.put("imgCode", imgCode);
                    // Pairs the typed code with the timestamp used as the id of the captcha image
                    // currently shown.
                    map.put("timestamp", String.valueOf(mTimestamp));
                    callable.call(map);

                } else if (isGuest && PritatixUserManager.getInstance().getVerifyType().equals("2")) {
                    final String finalPhoneNumCode = phoneNumCode;
                    // The verifier's result map is extended with action, phone and the current
                    // time, then forwarded; here the timestamp is the completion time, not a
                    // captcha load time.
                    AliVerifyDialog aliVerifyDialog = new AliVerifyDialog(activity);
                    aliVerifyDialog.showAliVerify(new Callable<Map>() {
                        @Override
                        public void call(Map map) {
                            if (callable != null && map != null) {
                                map.put("timestamp", String.valueOf(new Date().getTime()));
                                map.put("action", "code");
                                map.put("phoneNum", finalPhoneNumCode);
                                callable.call(map);
                            }
                        }
                    });
                } else {
                    callable.call(map);
                }
            }
        });

        mRealNameEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入真实姓名", "item_reaName");
        mIdCardEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入身份证号码", "item_idCard");

    }

    private void setVerifyView(Activity activity, View view, Callable<Map<String, String>> callable) {
        // Shows the captcha row, which the layout hides by default.
        CommonViewUtil.setViewVisibility(activity, view, ResId.id.lt_img_code_ry, View.VISIBLE);

        mImgCodeEdit = (EditText) view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_img_code_edit));
        mCodeImage = (SimpleDraweeView) view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_code_image));

        // Loads the first image now; each tap reloads it with a fresh timestamp.
        loadCodeImage();
        mCodeImage.setVisibility(View.VISIBLE);
        mCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick()) {
                    return;
                }
                //加载图片验证码
                loadCodeImage();
            }
        });

    }


    /**
     * 加载验证码图片
     */
    public void loadCodeImage() {
        // Does nothing until setVerifyView has created the captcha views.
        if (mCodeImage == null) {
            return;
        }

        if (mImgCodeEdit != null) {
            // Clears the typed answer, because it belonged to the previous image.
            mImgCodeEdit.setText("");
        }
        //每次点击图片验证码需要更新下时间戳，用于验证码的对比
        mTimestamp = new Date().getTime();

        // The base URL comes from properties with a fallback, and the id is mTimestamp, so each
        // load fetches a new image tied to the timestamp sent later.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(PropertiesUtil.getPropertiesValue("captchaUrl", "https://captcha.example") + "/captcha/get.do?id=" + mTimestamp)
                .build();

        mCodeImage.setController(controller);
    }


    /**
     * Passing 0 makes the four-argument overload use the default 120-second countdown.
     */
    public void setCodeBtn(final Activity activity, BaseBean baseBean, int verifyType) {
        setCodeBtn(activity, baseBean, verifyType, 0);
    }


    public void setCodeBtn(final Activity activity, BaseBean baseBean, int verifyType, long countDownTime) {
        final Button btn = CommonViewUtil.getCodeBtn();
        // Status "0" starts the countdown; the caller's explicit duration is used only when
        // positive.
        if ("0".equals(baseBean.getStatus())) {
            //验证码发送成功后，开始倒计时
            ToastUtils.show("验证码已发送");
            if (countDownTime > 0) {
                setCodeBtnCountDown(activity, countDownTime);
            } else {
                setCodeBtnCountDown(activity);
            }
        } else if ("10001".equals(baseBean.getStatus())) {
            // Status "10001" reloads the captcha for verify type 1 and pushes the dialog built by
            // createRegisteredDialog, leaving the code button as it is.
            if (verifyType == 1) {
                loadCodeImage();
            }
            DialogStack.getInstance().push(CommonDialogFactory.getInstance().createRegisteredDialog(activity, ""), activity);
        } else {
            // Any other status shows the server message, gets a fresh captcha for type 1, and
            // re-enables the button so the user can retry.
            ToastUtils.show(baseBean.getMessage());
            if (verifyType == 1) {
                loadCodeImage();
            }
            btn.setEnabled(true);
        }
    }

    public void setCodeBtnCountDown(final Activity activity) {
        setCodeBtnCountDown(activity, countDownTime);
    }

    public void setCodeBtnCountDown(final Activity activity, final long countDownTime) {
        final Button btn = CommonViewUtil.getCodeBtn();

        // Greys out and disables the button until the timer's onFinish restores the yellow style
        // and re-enables it.
        btn.setTextColor(ContextCompat.getColor(activity,
                ResUtil.getResId(activity, "color", "lt_common_text_gray")));
        btn.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_gray_shape"));
        btn.setEnabled(false);
        // A new timer replaces the reference without cancelling the one started before.
        mTimer = getCountDownTimer(activity, btn, countDownTime);
        mTimer.start();
    }

    private CountDownTimer getCountDownTimer(final Activity activity, final Button btn, long time) {
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        for (StackTraceElement stackElement : stackElements) {
            Log.d("mtlun", " |----" + stackElement.toString());
        }
        // Ticks once per second and shows the whole seconds left.
        return new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 119600 ms left shows "119s".
                String time = String.valueOf((int) (millisUntilFinished / 1000));
                btn.setText(time + "s");
            }

            @Override
            public void onFinish() {
                btn.setText("获取验证码");
                btn.setTextColor(ContextCompat.getColor(activity,
                        ResUtil.getResId(activity, "color", "lt_common_text_yellow")));
                btn.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_yellow_shape"));
                btn.setEnabled(true);
            }
        };
    }

    public void stopTimer() {
        if (mTimer != null) {
            // CountDownTimer.cancel does not call onFinish, so the button stays grey and disabled
            // after a stop.
            mTimer.cancel();
        }
    }

}
