/*
 * Lets the user tick any number of apps and then share or extract all ticked ones at once. The
 * flag behind AppInfo.isSystem and setSystem serves here as the selection mark. setupList sets it
 * on every app, the row callback and the select-all box change it, and getSelectedApps gathers the
 * marked apps for sharing, extracting and the "selected/total" counter. Extraction runs
 * ApkManager.generateApk on a worker thread, and a Handler created on the UI thread advances a
 * progress dialog one step per apk.
 */
package com.meltevio.apkshare.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;
import com.meltevio.apkshare.adapter.SelectAdapter;
import com.meltevio.apkshare.manager.ApkManager;
import com.meltevio.apkshare.model.AppInfo;

import java.io.File;
import java.util.ArrayList;

public class SelectAllFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    public static Context context;

    private ImageView backButton;
    private ImageView shareAllButton;
    private ImageView extractAllButton;
    private CheckBox selectAllBox;
    private RecyclerView appList;
    private TextView countText;
    /**
     * Shared with the adapter, so flag changes made here show up once the adapter is notified.
     */
    private ArrayList<AppInfo> apps;
    private SelectAdapter adapter;

    /**
     * Created anew for each extraction; the worker thread and the handler both reach it through
     * this field.
     */
    private ProgressDialog progressDialog;

    private void setupList(){
        if (apps == null) {
            // Recreated by the system without newInstance, e.g. on rotation: lists the apps again
            // as the main list does.
            ApkManager manager = ApkManager.getInstance(getContext());
            apps = getContext().getSharedPreferences("apk setting", Context.MODE_PRIVATE).getBoolean("show app", false)
                    ? manager.getUserApps() : manager.getAllApps();
        }
        // setup all selected
        for(AppInfo app : apps){
            app.setSystem(true);
        }
        // With all apps marked, the counter starts full, for example "12/12".
        countText.setText(getSelectedApps(apps).size() + "/" + apps.size());
        adapter = new SelectAdapter(apps);
        appList.setAdapter(adapter);
        appList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupListeners(){
        backButton.setOnClickListener(this);
        shareAllButton.setOnClickListener(this);
        extractAllButton.setOnClickListener(this);
        selectAllBox.setOnCheckedChangeListener(this);
        // Registered only after setupList, because adapter is null until then.
        adapter.setItemCheckListener(new SelectAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(int pos) {
                // Toggles the mark of the row at pos and redraws the whole list. For 12 apps with
                // all marked, unticking one shows "11/12".
                if(apps.get(pos).isSystem()) apps.get(pos).setSystem(false);
                else apps.get(pos).setSystem(true);
                adapter.notifyDataSetChanged();
                countText.setText(getSelectedApps(apps).size() + "/" + apps.size());
            }
        });
    }

    /**
     * The list is kept by reference, and setupList overwrites its flags. context is static, so the
     * last call sets it for all instances.
     */
    public static SelectAllFragment newInstance(ArrayList<AppInfo> apps, Context c){
        SelectAllFragment fragment = new SelectAllFragment();
        fragment.setApps(apps);
        context = c;
        return fragment;
    }

    /**
     * Builds a new list on each call, keeping the order of apps; it is recomputed for every count
     * and action rather than cached.
     */
    private ArrayList<AppInfo> getSelectedApps(ArrayList<AppInfo> apps){
        ArrayList<AppInfo> selectedApps = new ArrayList<>();
        for (AppInfo app : apps){
            if(app.isSystem()) selectedApps.add(app);
        }
        return selectedApps;
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.iv_back);
        shareAllButton = view.findViewById(R.id.iv_share_all);
        extractAllButton = view.findViewById(R.id.iv_extract_all);
        selectAllBox = view.findViewById(R.id.checkbox_all);
        appList = view.findViewById(R.id.rv_app_select);
        countText = view.findViewById(R.id.tv_number_app_select);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_all, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupList needs the bound views, and setupListeners needs the adapter
        // that setupList creates.
        bindViews(view);
        setupList();
        setupListeners();
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }

    /// handle events //////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.checkbox_all:
                // Marks or clears every app to match the box, whatever single rows were ticked
                // before.
                if(isChecked) for(AppInfo app : apps) app.setSystem(true);
                else for(AppInfo app : apps) app.setSystem(false);
                countText.setText(getSelectedApps(apps).size() + "/" + apps.size());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_share_all:
                // Each selected app's apk path becomes a file Uri in the stream list. With nothing
                // selected the chooser still opens, with an empty list.
                ArrayList<Uri> apks = new ArrayList<Uri>();
                for(AppInfo app : getSelectedApps(apps)){
                    apks.add(Uri.fromFile(new File(app.getApkPath())));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, apks);
                startActivity(Intent.createChooser(intent, "Share APK"));
                break;
            case R.id.iv_extract_all:
                final ArrayList<AppInfo> selected = getSelectedApps(apps);
                // Created here on the UI thread, so handleMessage, and with it the progress
                // update, runs there even though the worker sends the messages.
                final Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        progressDialog.incrementProgressBy(1);
                    }
                };
                // With no app selected nothing happens: no dialog and no thread.
                if(selected.size() != 0) {
                    progressDialog = new ProgressDialog(getContext());
                    // One progress step per apk. With 3 apps selected the max is 3, and the three
                    // messages bring the bar from 0 to 3.
                    progressDialog.setMax(selected.size());
                    progressDialog.setMessage("Extracting...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();
                    // The dialog cannot be dismissed by the user; only the worker dismisses it,
                    // once every selected apk is generated or generating one fails.
                    progressDialog.setCancelable(false);
                    // A one-element array, because the anonymous Runnable can only capture final
                    // locals yet must write the flag.
                    final boolean[] complete = {false};

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (progressDialog.getProgress() <= progressDialog.getMax()) {
                                    // Waits one second before generating anything.
                                    Thread.sleep(1000);
                                    for(int i = 0; i < selected.size(); i++){
                                        ApkManager.getInstance(getContext());
                                        // Generates the apks one after another. A failure in any
                                        // of them skips the rest and jumps to the catch.
                                        ApkManager.generateApk(selected.get(i));
                                        handler.sendMessage(handler.obtainMessage());
                                    }
                                    // Every selected apk is generated now. The progress messages
                                    // may still be queued, so the dialog's progress can't tell.
                                    complete[0] = true;

                                    if (complete[0]) {
                                        progressDialog.dismiss();
                                        // The break leaves the while loop after this single pass.
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Dismisses even on failure, since the dialog is not cancelable
                                // and would otherwise stay on screen.
                                progressDialog.dismiss();
                            }
                        }
                    });
                    thread.start();
                }
                break;
            case R.id.iv_back:
                ((MainActivity)getActivity()).removeFragment(this);
                break;
        }
    }
}
