/*
 * Adapts a list of strings to rows that show the text and a delete button, themed for dark or
 * normal mode. A row's delete click removes that string from the adapter, optionally after a
 * confirmation dialog, then reports it to an OnDeleteListener. mList and the adapter share the
 * list passed in, so removals change it as well.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

import java.util.List;

public class DeleteableListAdapter extends ArrayAdapter<String> {

    private int delButtonId;
    private int textViewId;
    private int mResource;
    private List<String> mList;
    private Activity mActivity;
    private OnDeleteListener mOnDeleteListener;
    private boolean mNeedConfirm = false;

    public DeleteableListAdapter(Activity activity, int resource, int textViewResourceId, List<String> objects) {
        super(activity, resource, textViewResourceId, objects);
        // The delete button id is resolved by the name "user_del" in the activity's package, so
        // every row layout needs a view with that id.
        delButtonId = activity.getResources().getIdentifier("user_del", "id", activity.getPackageName());
        mActivity = activity;
        textViewId = textViewResourceId;
        mResource = resource;
        mList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // Rows are inflated once, with a theme wrapper matching the dark mode flag at that
            // moment, then recycled through the ViewHolder tag; recycled rows keep the theme they
            // were inflated with.
            if (convertView == null) {
                holder = new ViewHolder();
                Context context;
                if (SdkConfigManager.getInstanse().isDarkMode()) {
                    context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", "LtDialogNight"));
                } else {
                    context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", "LtDialogNormal"));
                }
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with a null parent, so layout_ attributes on the row root are not
                // applied.
                convertView = inflater.inflate(mResource, null);
                holder.textView = (TextView) convertView.findViewById(textViewId);
                holder.delBtn = (ImageView) convertView.findViewById(delButtonId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(mList.get(position));
            // A new listener is set on every bind so a recycled button acts on its current
            // position, and the string is read from mList at click time.
            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String item = mList.get(position);
                    // With confirmation on, deletion and the listener call happen only on the
                    // positive button; the negative button's handler does nothing, so the item
                    // stays.
                    if (mNeedConfirm) {
                        CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                        dialog.setTitle(ResUtil.getString(mActivity, ResId.string.lt_hint_text));
                        dialog.setMessage(ResUtil.getString(mActivity, ResId.string.lt_delete_msg));
                        dialog.setPositiveButton(ResUtil.getString(mActivity, ResId.string.lt_delete_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion is by value, so with duplicate strings the
                                        // first equal entry is removed, not necessarily this row.
                                        deleteItem(item);
                                        if (null != mOnDeleteListener) {
                                            mOnDeleteListener.delete(item);
                                        }
                                    }
                                });
                        dialog.setNegativeButton(ResUtil.getString(mActivity, ResId.string.lt_cancel_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.create().show();
                    } else {
                        deleteItem(item);
                        if (null != mOnDeleteListener) {
                            mOnDeleteListener.delete(item);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure while binding is only printed, and the row view is returned as far as it
            // got.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * ArrayAdapter.remove drops the first element equal to item, and notifyDataSetChanged then
     * redraws the list.
     */
    public void deleteItem(String item) {
        remove(item);
        notifyDataSetChanged();
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.mOnDeleteListener = listener;
    }

    /**
     * Defaults to false, so a tap deletes at once.
     */
    public void setNeedConfirm(boolean needConfirm) {
        this.mNeedConfirm = needConfirm;
    }

    private static class ViewHolder {
        public ImageView delBtn;
        public TextView textView;
    }

    public interface OnDeleteListener {
        void delete(String item);
    }
}
