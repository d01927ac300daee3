/*
 * Shows apps as rows with a name, version, icon and checkbox, so the user can pick apps from a
 * list. A row's tick is drawn from the app's isSystem flag. A tap on the checkbox or on the row
 * reports that row's position through OnItemCheckListener, so the listener must be set before the
 * first tap. Whatever the listener changes in the apps list shows only after a rebind.
 */
package com.meltevio.apkshare.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.model.AppInfo;

import java.util.ArrayList;

/**
 * adapter cho item ứng dụng có check list
 */
public class SelectAdapter extends RecyclerView.Adapter {
    private ArrayList<AppInfo> apps;

    OnItemCheckListener itemCheckListener;

    public SelectAdapter(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectViewHolder) holder, position);
    }

    public void bindItem(SelectViewHolder holder, final int position) {

        final AppInfo app = apps.get(position);
        holder.checkBox.setTag(apps.get(position));
        // Clears any change listener a recycled row still holds, so the setChecked call in bind
        // below does not trigger it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound, while a tap on the row uses
                // getAdapterPosition at click time.
                itemCheckListener.onItemChecked(position);
            }
        });
        holder.bind(app);
    }

    public void setItemCheckListener(OnItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }

    public SelectViewHolder createSelectViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select, parent, false);
        return new SelectViewHolder(view);
    }

    class SelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView nameView;
        private TextView versionView;
        private ImageView iconView;
        private CheckBox checkBox;

        public SelectViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_app_name);
            versionView = itemView.findViewById(R.id.tv_version_name);
            iconView = itemView.findViewById(R.id.iv_app);
            checkBox = itemView.findViewById(R.id.checkbox_app);

            itemView.setOnClickListener(this);
        }

        public void bind(AppInfo item) {

            nameView.setText(item.getName());
            versionView.setText(item.getVersionName());
            iconView.setImageDrawable(item.getIcon());

            // The tick mirrors isSystem, so a checked state lasts across rebinds only if the
            // listener stores it in that flag.
            checkBox.setChecked(item.isSystem());
        }

        @Override
        public void onClick(View v) {

            itemCheckListener.onItemChecked(getAdapterPosition());
            // Rebinds every row so the ticks redraw from the model after the listener has run; a
            // tap on the checkbox itself does not do this.
            notifyDataSetChanged();
        }
    }

    public interface OnItemCheckListener {
        void onItemChecked(int position);
    }
}
