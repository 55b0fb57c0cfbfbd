/*
 * Detects the soft keyboard by listening to global layout passes of the activity's decor view.
 * Each pass compares the visible window frame with the root view height. When the covered height
 * crosses a quarter of the root height, one opened flag is flipped and the listeners are told once
 * per transition. The constructor registers the layout listener at once; adding the first listener
 * re-registers it, and removing the last listener unregisters it.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘弹出/收起监听：比较 Activity 根视图的可见区域与根视图高度，
 * 被遮住的高度超过根视图的 1/4 时认为键盘已弹出。
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeight);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private final View mRootView;
    /**
     * Holds the last reported state, so listeners hear only transitions and not every layout pass.
     */
    private boolean mIsKeyboardOpened;

    public SoftKeyboardStateHelper(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mRootView.getRootView().getHeight();
        // Height covered by the keyboard or other system UI; for example, root 2000 px and visible
        // 1200 px give hidden 800, which is above the 500 threshold, so opened(800) is reported.
        int hidden = rootHeight - visible.height();
        if (!mIsKeyboardOpened && rootHeight > 0 && hidden > rootHeight / 4) {
            mIsKeyboardOpened = true;
            // Listeners are iterated over a copy so that one can remove itself from inside its
            // callback.
            for (SoftKeyboardStateListener listener : new ArrayList<>(mListeners)) {
                listener.onSoftKeyboardOpened(hidden);
            }
        } else if (mIsKeyboardOpened && hidden <= rootHeight / 4) {
            mIsKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(mListeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            if (mListeners.isEmpty()) {
                ViewTreeObserver observer = mRootView.getViewTreeObserver();
                if (observer.isAlive()) {
                    // Removing before adding keeps the helper from being registered twice, since
                    // the constructor already added it and removing the last listener may have
                    // dropped it.
                    observer.removeOnGlobalLayoutListener(this);
                    observer.addOnGlobalLayoutListener(this);
                }
            }
            mListeners.add(listener);
        }
    }

    /**
     * 移除监听；没有监听者时不再观察布局变化
     */
    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mRootView.getViewTreeObserver().isAlive()) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
