/*
 * Holds the four views of one app row (icon, second icon, app name, version name), looked up once
 * when the row is created so the getters can hand them out on each bind.
 */
package com.meltevio.apkshare.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;

public class AppViewHolder extends RecyclerView.ViewHolder{

    private ImageView appIcon;
    private ImageView moreIcon;
    private TextView appName;
    private TextView versionName;

    /**
     * Looks each view up by resource id in the row layout; an id absent from that layout leaves
     * its field null, and the getter then returns null.
     */
    public AppViewHolder(View itemView) {
        super(itemView);
        appName = itemView.findViewById(R.id.tv_app_name);
        versionName = itemView.findViewById(R.id.tv_version_name);
        appIcon = itemView.findViewById(R.id.iv_app);
        moreIcon = itemView.findViewById(R.id.iv_more);
    }

    public ImageView getAppIcon() {
        return appIcon;
    }


    public ImageView getMoreIcon() {
        return moreIcon;
    }

    public TextView getAppName() {
        return appName;
    }

    public TextView getVersionName() {
        return versionName;
    }
}
