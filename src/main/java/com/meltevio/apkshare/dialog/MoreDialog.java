/*
 * Shows a dialog headed by one app's icon and name, offering share, info and backup rows. The
 * constructor fixes the app and its apk file, inflates the layout, fills the header and routes all
 * three row clicks to onClick. onClick forwards the chosen action to an ActionListener given later
 * through setListener.
 */
package com.meltevio.apkshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.model.AppInfo;

import java.io.File;

/**
 * A simple dialog to show a list of options for an app.
 */
public class MoreDialog extends Dialog implements View.OnClickListener{

    // Views
    private LinearLayout shareItem;
    private LinearLayout infoItem;
    private LinearLayout backupItem;
    private ImageView appIcon;
    private TextView appName;

    /**
     * Passed to onShareSelected; the other two actions receive apkInfo instead.
     */
    private File apkFile;
    private AppInfo apkInfo;

    private ActionListener listener;

    public interface ActionListener{
        void onShareSelected(File apkFile);
        void onInfoSelected(AppInfo apkInfo);
        void onBackupSelected(AppInfo apkInfo);
    }

    /**
     * setContentView has to run before findViews, because findViewById searches the inflated
     * layout. apkInfo must be non-null, since findViews reads its icon and name.
     */
    public MoreDialog(Context context, AppInfo apkInfo, File apkFile){
        super(context);
        this.setContentView(R.layout.custom_dialog_more);
        this.apkInfo = apkInfo;
        this.apkFile = apkFile;
        findViews();
        setListeners();
    }

    private void setListeners(){
        shareItem.setOnClickListener(this);
        infoItem.setOnClickListener(this);
        backupItem.setOnClickListener(this);
    }

    private void findViews(){
        shareItem = findViewById(R.id.item_share);
        infoItem = findViewById(R.id.item_info);
        backupItem = findViewById(R.id.item_backup);
        appIcon = findViewById(R.id.iv_app_dialog);
        appName = findViewById(R.id.tv_app_dialog);
        appIcon.setImageDrawable(apkInfo.getIcon());
        appName.setText(apkInfo.getName());
    }

    /**
     * Must be called before the user taps a row, because onClick calls the listener with no null
     * check.
     */
    public void setListener(ActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_share:
                listener.onShareSelected(apkFile);
                break;
            case R.id.item_info:
                listener.onInfoSelected(apkInfo);
                break;
            case R.id.item_backup:
                listener.onBackupSelected(apkInfo);
                break;
            default:
                break;
        }
    }
}
