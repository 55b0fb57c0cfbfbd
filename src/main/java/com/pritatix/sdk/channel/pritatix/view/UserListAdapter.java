/*
 * Shows each stored username in a row built from the given layout, with a delete image on every
 * row. getView binds the text and wires the delete click. The click first deletes the matching
 * database record, then removes the string from the adapter so the list redraws. Items are cast to
 * String, so the list must hold strings.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.util.DbUtils;

import java.util.List;

public class UserListAdapter extends ArrayAdapter{

	private int mResource;
    
    private int textViewId;
    
    private int delButtonId;
    
    List mList;
    
    Activity mActivity;
    
    public UserListAdapter( Activity context,int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        
        // The delete image id is looked up by the resource name user_del in the app's package, so
        // the row layout must contain a view with that id.
        delButtonId = context.getResources().getIdentifier("user_del", "id",
				context.getPackageName());
        textViewId = textViewResourceId;
        mResource = resource;
        mList = objects;
        mActivity = context;
    }
    
    /**
     * 删除当前的item
     */
    public void deleteItem(String obj) {
        remove(obj);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        
        // Reuses a recycled row when one is given. The click listener is set again on every bind,
        // so it always refers to this row's current position.
        if(convertView == null) {
        
            view = mActivity.getLayoutInflater().inflate(mResource, null);
        }else{
            view = convertView;
        }
        
        ((TextView)view.findViewById(textViewId)).setText((CharSequence)mList.get(position));
        
        ((ImageView)view.findViewById(delButtonId)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    //删除对应数据库的内容
			    DbUtils.defaultDB().deleteByUsername(mActivity,(String)mList.get(position));
				// The database delete runs first, while position still names the tapped username
				// in the list.
				deleteItem((String)mList.get(position));
			}
		});
        
        return view;
    }

}
