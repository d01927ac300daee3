package com.meltevio.apkshare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.adapter2.AppViewHolder;
import com.meltevio.apkshare.dialog.MoreDialog;
import com.meltevio.apkshare.listener.DialogActionListener;
import com.meltevio.apkshare.listener.ItemActionListener;
import com.meltevio.apkshare.manager.ApkManager;
import com.meltevio.apkshare.model.AppInfo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the main app list. It shows the list passed in and changes that same list when
 * filtering, so the caller's list always matches what is on screen.
 */
public class AppAdapter extends RecyclerView.Adapter {

    private ItemActionListener appClickListener;
    private DialogActionListener dialogListener;
    private Context context;
    private ArrayList<AppInfo> apps;
    private ArrayList<AppInfo> allApps;//lưu tất cả các app trong mảng chuẩn bị cho việc search

    public AppAdapter(ArrayList<AppInfo> apps, Context context) {

        this.apps = apps;
        this.context = context;

        // allApps is filled only here, so it is the search source for this adapter's whole life.
        // Apps loaded into the caller's list later never show up in filter results.
        allApps = new ArrayList<>();
        allApps.addAll(apps);//đầu tiên khởi tạo allAp sẽ chứa tất cả các app của người dùng,
        // lúc nào người dùng thích search tới ứng dụng nào thì bất kì sẽ search được


    }

    @Override
    public int getItemCount() {
        return apps.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AppViewHolder appHolder = (AppViewHolder) holder;

        //lấy dữ liệu ứng dụng theo vị trí trong mảng các ứng dụng
        final AppInfo appInfo = new AppInfo();
        // Each row binds a copy of the item, so the click handlers below capture the values from
        // bind time. The copy's system flag is always false.
        appInfo.setName(apps.get(position).getName());
        appInfo.setPackageName(apps.get(position).getPackageName());
        appInfo.setVersionName(apps.get(position).getVersionName());
        appInfo.setVersionCode(apps.get(position).getVersionCode());
        appInfo.setApkPath(apps.get(position).getApkPath());

        appInfo.setIcon(apps.get(position).getIcon());
        appInfo.setSystem(false);

        //set cho các item app trong danh sách tên và version

        appHolder.getAppName().setText(appInfo.getName());
        appHolder.getVersionName().setText(appInfo.getVersionName());
        //bấm vào item app sẽ gọi onItemAction của listener để trích xuất apk
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, not a position looked up again at
                // click time.
                appClickListener.onItemAction(appInfo, position);
            }
        });
        //cài đặt icon app trong item app
        appHolder.getAppIcon().setImageDrawable(apps.get(position).getIcon());

        appHolder.getMoreIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apk is generated on every tap of the more icon, before the dialog opens, and
                // its file is handed to the dialog.
                MoreDialog dialog = new MoreDialog(v.getContext(), appInfo, ApkManager.generateApk(appInfo));
                // dialogListener must be set before the first tap or this call throws
                // NullPointerException. The listener is called before show(), so it can attach
                // handlers first.
                dialogListener.onDialogAction(dialog);//tạo ptu lắng nghe cho dialog more
                dialog.show();//hiển thị dialog
            }
        });
    }

    public void setAppClickListener(ItemActionListener listener) {
        this.appClickListener = listener;
    }

    public void setDialogListener(DialogActionListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * hàm để lọc ứng dụng khi tìm kiếm
     *
     * @param query chuỗi kí tự tìm kiếm
     */

    public void filter(String query) {
        // Uses the default locale, the same as the name comparison below, so both sides are
        // lowercased by the same rules.
        query = query.toLowerCase(Locale.getDefault());
        // apps is cleared in place, so the caller holding this list sees the filtered result.
        apps.clear();

        // An empty query restores the full snapshot.
        if (query.length() == 0) {
            apps.addAll(allApps);
            notifyDataSetChanged();
        } else {
            for (AppInfo app : allApps) {
                // NFD splits accented letters into base letter plus combining marks, and the next
                // line removes the marks. For example "Việt" becomes "Viet", so the query "viet"
                // matches it. The query itself keeps its marks, so "việt" matches no name.
                String normalized = Normalizer.normalize(app.getName(), Normalizer.Form.NFD);
                String compName = normalized.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
                if (compName.toLowerCase(Locale.getDefault()).contains(query)) {
                    apps.add(app);

                }
                notifyDataSetChanged();
            }
        }
    }
}
