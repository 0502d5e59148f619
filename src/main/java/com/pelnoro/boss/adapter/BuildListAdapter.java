/*
 * Shows BuildInfo items as rows of a checkbox and a name, and checks just the row whose build_id
 * equals the adapter's buildID. setBuildID only stores the value, so rows show it the next time
 * getView draws them.
 */
package com.pelnoro.boss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnoro.R;
import com.pelnoro.boss.bean.BuildInfo;

import java.util.List;

public class BuildListAdapter extends ArrayAdapter {
	private final int resourceId;
	/**
	 * Starts at 0, so no row is checked at first unless some BuildInfo has build_id 0.
	 */
	private int buildID = 0;
	private  List<BuildInfo> data=null;
	public BuildListAdapter(Context context, int textViewResourceId,
			List<BuildInfo> data) {
		super(context, textViewResourceId, data);
		this.data=data;
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuildInfo bean = (BuildInfo) getItem(position);
		BuildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId,
					parent, false);
			holder = new BuildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BuildViewHolder) convertView.getTag();
		}
		int id = bean.getBuild_id();
		// Both branches are needed because a recycled row keeps the checked state of the item it
		// showed before.
		if(buildID == id){
			holder.id.setChecked(true);
		}else{
			holder.id.setChecked(false);
		}
		// The checkbox tag holds the row's build id, so it can be read from the view alone.
		holder.id.setTag(id);
		holder.name.setText(bean.getBuild_name());
		return convertView;
	}
    private class BuildViewHolder {
        CheckBox id;
        TextView name;
        public BuildViewHolder(View view) {
            id = view.findViewById(R.id.build_item_id);
            name = view.findViewById(R.id.build_item_name);
        }
    }

	public int getBuildID() {
		return buildID;
	}

	public void setBuildID(int buildID) {
		this.buildID = buildID;
	}
}
