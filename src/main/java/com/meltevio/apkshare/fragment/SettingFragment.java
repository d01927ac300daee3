/*
 * Shows and edits three values kept in the "apk setting" SharedPreferences: the apk file name
 * format index, whether only user apps are listed ("show app"), and "auto backup". onViewCreated
 * binds the views, copies the stored values into the switches and the format array, and only then
 * attaches the listeners that write changes back. Turning the display switch also notifies the
 * host activity, which must implement SettingsListener, through onDisplayModeChanged. Tapping the
 * path row opens ResultFragment over the list container, and tapping the format row opens a
 * one-choice dialog that is saved on OK.
 */
package com.meltevio.apkshare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;
import com.meltevio.apkshare.file.FileUtils;

/**
 * The settings fragment.
 */
public class SettingFragment extends Fragment implements View.OnClickListener{

    private Toolbar toolbar;
    private LinearLayout savePathItem;
    private LinearLayout savingFormatItem;
    private Switch showAppSwitch;
    private Switch autoBackupSwitch;
    private TextView displayAppText;
    private TextView pathText;
    /**
     * Set in onViewCreated before loadSettings and setupListeners, which both read preferences
     * through it.
     */
    private Context context;


    /**
     * Indexes match the stored "file name saving format" value: 0 is App Name, up to 3 for Version
     * Number.
     */
    String[] formatNames = new String[]{" App Name ", " Package Name ", " Version Code ", " Version Number "};
    /**
     * Live check state of the format dialog. loadSettings rewrites it so that only the stored
     * index is true, and the dialog callback keeps one entry true.
     */
    boolean[] formatChecked = new boolean[]{true,false,false,false};
    private int savingFormat = 0;
    private SettingsListener listener;

    public interface SettingsListener{
        void onDisplayModeChanged();
    }

    private void loadSettings(){
        SharedPreferences preferences = context.getSharedPreferences("apk setting", Context.MODE_PRIVATE);
        int storedFormat = preferences.getInt("file name saving format", 0);
        for(int i=0;i<formatChecked.length;i++){
            // A stored 2 gives {false, false, true, false}; a value outside 0 to 3 leaves every
            // entry false.
            if(i == storedFormat ) formatChecked[i] = true;
            else formatChecked[i] = false;
        }

        boolean showApp = preferences.getBoolean("show app", false);

        showAppSwitch.setChecked(showApp);
        // The label follows the switch: checked means the user-app list.
        if(!showAppSwitch.isChecked()) displayAppText.setText("Display all application list.. ");
        else displayAppText.setText("Display user application list.. ");

        boolean autoBackup = preferences.getBoolean("auto backup", false);

        autoBackupSwitch.setChecked(autoBackup);
    }

    private void setupListeners(){

        savePathItem.setOnClickListener(this);
        savingFormatItem.setOnClickListener(this);
        // One editor serves both switch listeners, and each change is committed synchronously
        // before anything else runs.
        final SharedPreferences.Editor editor = context.getSharedPreferences("apk setting", Context.MODE_PRIVATE).edit();
        showAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    displayAppText.setText("Display user application list.. ");
                    editor.putBoolean("show app",true);
                }else {
                    displayAppText.setText("Display all application list.. ");
                    editor.putBoolean("show app",false);
                }
                editor.commit();
                // Called after the commit, so the host reading "show app" sees the new value.
                listener.onDisplayModeChanged();
            }
        });

        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    editor.putBoolean("auto backup", true);
                }else {
                    editor.putBoolean("auto backup", false);
                }
                editor.commit();
            }
        });
    }

    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar_setting);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("Setting");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).removeFragment(SettingFragment.this);
            }
        });
        savePathItem = view.findViewById(R.id.item_save_path);
        savingFormatItem = view.findViewById(R.id.item_saving_format);
        showAppSwitch = view.findViewById(R.id.swith_showapp);
        autoBackupSwitch = view.findViewById(R.id.swith_auto_backup);
        displayAppText = view.findViewById(R.id.tv_display_app);
        pathText = view.findViewById(R.id.tv_path);
        pathText.setText(FileUtils.getExternalStoragePath() + "/Apk_Share");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SettingsListener; the
        // display switch calls this listener on every change.
        listener = (SettingsListener)activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        context = getContext();
        // loadSettings runs before setupListeners, so setting the switches from stored values
        // fires no listener and writes nothing back.
        loadSettings();
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_save_path:
                // open the result list on top of the view list
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                ResultFragment resultFragment = ResultFragment.newInstance(getContext());
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                // Added into R.id.view_list with the tag "tag fragment result" and no back stack
                // entry; the result fragment's own back icon removes it through MainActivity.
                transaction.add(R.id.view_list, resultFragment, "tag fragment result");
                transaction.show(resultFragment);
                transaction.commit();
                break;
            case R.id.item_saving_format:
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                builder.setTitle("Apk file name saving format");

                // The items start from formatChecked, so the row of the stored format is shown
                // ticked.
                builder.setMultiChoiceItems(formatNames, formatChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Turns the multi-choice list into a single choice: the tapped row is set
                        // and every other row cleared, in both the array and the ListView.
                        // isChecked is ignored, so tapping the ticked row keeps it ticked. Tapping
                        // row 1 while row 0 is ticked gives {false, true, false, false}.
                        for(int i=0;i<formatChecked.length;i++){
                            if(i == which){
                                formatChecked[i] = true;
                                ((android.support.v7.app.AlertDialog)dialog).getListView().setItemChecked(i, true);
                            }
                            else {
                                formatChecked[i] = false;
                                ((android.support.v7.app.AlertDialog)dialog).getListView().setItemChecked(i, false);
                            }
                        }
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // savingFormat takes the index of the true entry, and the preference is
                        // written on each pass, so after the loop it holds that index. If no entry
                        // were true, the previous savingFormat would be saved.
                        for(int i=0;i<formatChecked.length;i++){
                            if(formatChecked[i]) savingFormat = i;
                            SharedPreferences preferences = context.getSharedPreferences("apk setting", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("file name saving format", savingFormat);
                            editor.commit();
                        }
                    }
                });

                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
                // Styled only after show, since the dialog's buttons exist once it is shown; the
                // height of 120 is in pixels.
                Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
                button.setLayoutParams(positiveParams);
                button.setBackgroundColor(Color.parseColor("#088702"));
                button.setTextColor(Color.WHITE);

                break;
        }
    }
}
