/*
 * Shows a list of saved account names with a delete icon on each row, and reformats names that
 * carry an area code for display. getView inflates rows under a dark or normal dialog theme,
 * caches the text and delete views in a ViewHolder tag, and wires each delete icon to remove that
 * row's entry. When confirmation is on, removal waits for the positive button of an alert. In both
 * paths the adapter drops the item and refreshes before it tells the optional OnDeleteListener, so
 * the listener sees the list already without it.
 */
package com.pritatix.sdk.channel.pritatix.view;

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
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<String> {

    /**
     * The list handed to the constructor; getView and the delete click read display names from it
     * by position.
     */
    private List<String> mList;
    private int textViewId;
    private int mResource;
    private int delButtonId;
    private Activity mActivity;
    private OnDeleteListener mOnDeleteListener;
    /**
     * False by default, so a tap on the delete icon removes the row at once until
     * setNeedConfirm(true) is called.
     */
    private boolean mNeedConfirm = false;

    public interface OnDeleteListener {
        void delete(String name);
    }

    public HistoryListAdapter(Activity activity, int resource, int textViewId, List<String> list) {
        super(activity, resource, textViewId, list);
        // The delete icon is found by the resource name "user_del" in the activity's own package
        // rather than by a compiled id, so the row layout must define a view with that id.
        delButtonId = activity.getResources().getIdentifier("user_del", "id", activity.getPackageName());
        mActivity = activity;
        this.textViewId = textViewId;
        mResource = resource;
        mList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                viewHolder = new ViewHolder();

                Context wrapper;

                // Inflating through a ContextThemeWrapper gives a new row the night or normal
                // dialog style current when it is created; recycled rows keep the style they were
                // built with.
                if (SdkConfigManager.getInstanse().isDarkMode()) {
                    wrapper = new ContextThemeWrapper(mActivity,
                            ResUtil.getResId(mActivity, "style", "LtDialogNight"));
                } else {
                    wrapper = new ContextThemeWrapper(mActivity,
                            ResUtil.getResId(mActivity, "style", "LtDialogNormal"));
                }
                LayoutInflater layoutInflater = LayoutInflater.from(wrapper);
                convertView = layoutInflater.inflate(mResource, null);
                viewHolder.textView = (TextView)convertView.findViewById(textViewId);
                viewHolder.delBtn = (ImageView)convertView.findViewById(delButtonId);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // A stored name such as "(86)13800000000" becomes "+86     13800000000": the opening
            // bracket turns into a plus and the closing one into five spaces. Names without
            // brackets get the same "+86" prefix only when overseas support is on; otherwise they
            // show unchanged.
            String name = mList.get(position);
            if (name.contains("(")){
                name = name.replace("(","+").replace(")","     ");
            } else if (PritatixUserManager.getInstance().isSupportOversea()){
                name = "+86" + "     " + name;
            }
            viewHolder.textView.setText(name);
            viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again at tap time, not at bind time, using the position
                    // this row was last bound to.
                    final String item = mList.get(position);
                    // With confirmation on, nothing is removed unless the positive button is
                    // pressed; the negative button only closes the dialog.
                    if (mNeedConfirm) {
                        CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                        dialog.setTitle(ResUtil.getString(mActivity, ResId.string.lt_hint_text));
                        dialog.setMessage(ResUtil.getString(mActivity, ResId.string.lt_delete_msg));
                        dialog.setPositiveButton(ResUtil.getString(mActivity, ResId.string.lt_delete_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItem(item);
                                if (mOnDeleteListener != null) {
                                    mOnDeleteListener.delete(item);
                                }
                            }
                        });
                        dialog.setNegativeButton(ResUtil.getString(mActivity, ResId.string.lt_cancel_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.create().show();
                    }else
                    {
                        deleteItem(item);
                        if (mOnDeleteListener != null) {
                            mOnDeleteListener.delete(item);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the row is only printed, and whatever convertView holds
            // at that point is returned.
            e.printStackTrace();
        }

        return convertView;
    }

    public void deleteItem(String item) {
        // ArrayAdapter.remove drops the first entry equal to item, and the notify call makes the
        // list redraw without it.
        remove(item);
        notifyDataSetChanged();
    }

    public void setDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    /**
     * Attached to each inflated row with setTag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView delBtn;
        public TextView textView;
    }
}
