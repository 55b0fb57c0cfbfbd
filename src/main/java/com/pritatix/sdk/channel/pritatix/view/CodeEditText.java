/*
 * A numeric EditText that takes its code length from the android:maxLength attribute and caps
 * input at that length with its own length filter. A TextWatcher calls the registered listener
 * whenever the text length becomes exactly that length. The length is fixed once, in init, during
 * construction. The listener can be set or replaced at any time, because it is read again on each
 * text change.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 短信验证码输入框：输入达到验证码位数（android:maxLength，默认6位）时回调 OnTextFinishListener。
 */
public class CodeEditText extends EditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_CODE_LENGTH = 6;

    /**
     * Stays 6 unless the XML supplies a positive maxLength; a value of zero or less is ignored.
     */
    private int mCodeLength = DEFAULT_CODE_LENGTH;
    private OnTextFinishListener mOnTextFinishListener;

    public CodeEditText(Context context) {
        super(context);
        init(null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Reads android:maxLength as an int from the raw attribute set, so maxLength="4" gives
            // a field that accepts 4 digits and reports on the fourth.
            int length = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_CODE_LENGTH);
            if (length > 0) {
                mCodeLength = length;
            }
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces every filter already on the view, including one the superclass set
        // up from XML, so this LengthFilter is the only one left.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCodeLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each change that leaves exactly mCodeLength characters, so deleting a
                // digit and typing it again reports the code a second time; with no listener set,
                // nothing happens.
                if (s != null && s.length() == mCodeLength && mOnTextFinishListener != null) {
                    mOnTextFinishListener.onTextFinish(s.toString(), s.length());
                }
            }
        });
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.mOnTextFinishListener = listener;
    }

    /**
     * 验证码输入完成的回调
     */
    public interface OnTextFinishListener {
        void onTextFinish(CharSequence text, int length);
    }
}
