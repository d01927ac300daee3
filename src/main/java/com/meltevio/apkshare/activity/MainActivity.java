package com.meltevio.apkshare.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.adapter.AppAdapter;
import com.meltevio.apkshare.dialog.MoreDialog;
import com.meltevio.apkshare.fragment.ResultFragment;
import com.meltevio.apkshare.fragment.SelectAllFragment;
import com.meltevio.apkshare.fragment.SettingFragment;
import com.meltevio.apkshare.listener.DialogActionListener;
import com.meltevio.apkshare.listener.ItemActionListener;
import com.meltevio.apkshare.manager.ApkManager;
import com.meltevio.apkshare.model.AppInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Activity chính ứng dụng hiện ra đầu tiên
 */

public class MainActivity extends AppCompatActivity implements ItemActionListener, DialogActionListener, SettingFragment.SettingsListener {

    public static final String TAG = MainActivity.class.getSimpleName();


    private RecyclerView recyclerView;//list view hiện thị các ứng dụng trong item

    private SearchView searchView;//thanh tìm kiếm
    private ImageView searchIcon;//icon tìm kiếm

    /**
     * apps is the same list instance the adapter displays and filters. allApps is a copy used to
     * restore the list when the search text is cleared.
     */
    private ArrayList<AppInfo> apps;
    private ArrayList<AppInfo> allApps;

    private AppAdapter adapter;
    private PackageReceiver packageReceiver;

    private Toolbar toolbar;

    /**
     * mở chi tiết ứng dụng theo package name (com.android.vending)
     *
     * @param context
     * @param packageName
     */
    public static void openAppDetails(Context context, String packageName) {
        //tạo một intent mới
        Intent intent = new Intent();

        /*
          int Intent.FLAG_ACTIVITY_NEW_TASK 
          : Chứa flag của thuộc tính trong lớp activity manifest 
          hay là một task mới được tạo cho activity mới
         */
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 9 the public settings action is used with a package URI, for example
        // "package:com.android.vending".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {
            //API 8 dùng khoá "pkg", các bản cũ hơn dùng khoá đầy đủ
            String extraName = Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
            // Before API 9 the settings screen is opened by its class name, with the package
            // passed as an extra.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraName, packageName);
        }
        // The new-task flag set above is what allows starting from a non-activity context, such as
        // the base context passed in onInfoSelected.
        context.startActivity(intent);
    }

    //load lại các ứng dụng, ban đầu apps là mảng rỗng
    private void loadApps(){
        // Cleared and refilled in place, so the adapter, which holds this same list, shows the
        // reload after a notify call.
        apps.clear();

        // When "show app" is true only user apps are listed. When it is missing or false all apps
        // are listed.
        if (getSharedPreferences("apk setting", Context.MODE_PRIVATE).getBoolean("show app", false)) {
            apps.addAll(ApkManager.getInstance(this).getUserApps());
        } else {
            apps.addAll(ApkManager.getInstance(this).getAllApps());
        }
    }
    //khởi tạo list apps
    private void setupList() {

        // Each call creates new lists and a new adapter. The call runs either directly from
        // checkPermissions or after permission is granted.
        apps = new ArrayList<>();//danh sách các ứng dụng
        allApps = new ArrayList<>();//tất cả các ứng dụng

        loadApps();//load lại các ứng dụng
        //add toàn bộ các ứng dụng từ apks sang all apps theo tên và version
        allApps.addAll(apps);

        adapter = new AppAdapter(apps, this);

        //lắng nghe sự kiện item app được nhấn và xuất hiện lên dialog
        adapter.setAppClickListener(this);// bắt sự kiện để trích xuất

        adapter.setDialogListener(this);//bắt sự kiện share chia sẻ với email hoặc các phương thức khác

        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        //hiển thị kiểu sắp xếp items là một cột
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.notifyDataSetChanged();
    }

    /**
     * ánh xạ và đặt các thuộc tính cho top bar
     * Gọi ở hàm oncreate
     * truyền vào hàm super từ lớp AppCompatActivity của v7 thư viện
     */
    private void setupToolbar() {

        //nếu android 6 trở về sau thì đặt màu nền cho thanh tiêu đề
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // Clearing the translucent flag and adding the system bar background flag is needed
            // for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.my_statusbar_color));
        }
        toolbar = findViewById(R.id.toolbar);//dạng xml

        setSupportActionBar(toolbar);//hàm trong AppCompatActivity

        getSupportActionBar().setTitle(" APK SHARE");// đặt tiêu đề

        getSupportActionBar().setIcon(R.drawable.ic_apk);//đặt icon cho toolbar = resources
        toolbar.inflateMenu(R.menu.menu_toolbar);//menu toolbar
        toolbar.setTitleTextColor(Color.WHITE);//màu của chữ trong menu

        //list view hiển thị các item của ứng dụng
        recyclerView = findViewById(R.id.rvApp);
        //searchview cũng được
        searchView = findViewById(R.id.search_view);
        searchIcon = findViewById(R.id.iv_search);
    }

    /**
     * hàm tìm kiếm
     */
    private void setupSearch() {
        // Expands the search field without taking focus, so the keyboard does not open at startup.
        searchView.setIconified(false);
        searchView.setFocusable(false);

        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //sử dụng non-static reference nên phải dùng MainActivity.this
                MainActivity.this.searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Without the storage grant the list is not built yet, so there is nothing to filter.
                if (apps == null) return true;
                // Blank or whitespace-only text restores the full list. Any other text is passed
                // to filter untrimmed, so leading spaces count as part of the query.
                if (newText != null && !newText.trim().isEmpty()) {
                    adapter.filter(newText);
                    adapter.notifyDataSetChanged();
                } else {
                    apps.clear();
                    apps.addAll(allApps);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * kiểm tra permission đọc/ghi file cho android 6 trở đi
     */
    private void checkPermissions() {

        // From Android 6 both read and write must already be granted before the list is built.
        // Otherwise they are requested, and the list is built in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                setupList();
            } else {
                // Request code 123 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        } else {
            setupList();
        }
    }

    /**
     * nếu như pkanager file path tồn tại mới hiển thị lên dialog, hiển thị các đường dẫn đến nơi lưu
     * @param dialog
     */
    @Override
    public void onDialogAction(final MoreDialog dialog) {
        //khi dialog xuất hiện sẽ clear focus search view
        searchView.clearFocus();
        // The adapter calls this before dialog.show(), so the handlers are in place before the
        // user can pick an action.
        dialog.setListener(new MoreDialog.ActionListener() {
            @Override
            public void onInfoSelected(AppInfo app) {//sử dụng nếu muốn thông tin của app bất kì

                openAppDetails(getBaseContext(), app.getPackageName());
            }

            @Override
            public void onShareSelected(File file) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("*/*");//nghĩa là chia sẻ tất cả các tệp có định dạng bất kì
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Shares a file URI built directly from the path.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));//dữ liệu từ thiết bị


                Toast.makeText(MainActivity.this, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                startActivity(Intent.createChooser(share, "Share APK"));
            }

            @Override
            public void onBackupSelected(AppInfo app) {
                // getInstance is called before the static generateApk call, here and in
                // onItemAction and the receiver. Keep that order.
                ApkManager.getInstance(getBaseContext());

                File file = ApkManager.generateApk(app);

                Toast.makeText(getBaseContext(), file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    //cài đặt những gì khi app clicked
    @Override
    public void onItemAction(final AppInfo appInfo, int position) {
        searchView.clearFocus();//ẩn bàn phím

        ApkManager.getInstance(this);
        // Tapping a row extracts the apk immediately and shows the resulting path.
        Toast.makeText(this, ApkManager.generateApk(appInfo).getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the given screen, with a fade animation.
     *
     * @param fragment the screen to remove
     */

    public void removeFragment(Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //animation
        if (fragment instanceof ResultFragment) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }

        if (fragment instanceof SettingFragment) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }

        if (fragment instanceof SelectAllFragment) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }

        transaction.remove(fragment);
        transaction.commit();
    }
    //load lại các ứng dụng
    @Override
    public void onDisplayModeChanged() {
        if (apps == null) return;
        loadApps();
        // Keeps the saved full list in step, so clearing the search restores this mode's list.
        allApps.clear();
        allApps.addAll(apps);
        //yêu cầu bộ chuyển đổi làm mới.
        // Lệnh gọi này nên chỉ xảy ra khi bộ điều hợp được thay đổi theo một số cách khiến làm mới toàn bộ tập dữ liệu tại view phải diễn ra.
        // Nếu dự kiến ​​chỉ có các thay đổi được thực hiện trong tập dữ liệu,
        // thay vào đó, người ta nên sử dụng các thông báo phạm vi phù hợp hơn như notifyItemChanged,
        // điều này có lợi thế trong việc tăng khả năng tăng cường các chuyển đổi ngữ cảnh.

        adapter.notifyDataSetChanged();
    }
    //xử lí back press
    @Override
    public void onBackPressed() {
        // lấy manager của history
        FragmentManager fm = getSupportFragmentManager();

        //kiểm tra các fragment có cần load lại hoặc xoá bỏ đi

        if (fm.findFragmentByTag("tag fragment search") != null) {
            removeFragment(fm.findFragmentByTag("tag fragment search"));
        } else if (fm.findFragmentByTag("tag fragment select") != null) {
            removeFragment(fm.findFragmentByTag("tag fragment select"));
        } else if (fm.findFragmentByTag("tag fragment result") != null) {
            removeFragment(fm.findFragmentByTag("tag fragment result"));
        } else if (fm.findFragmentByTag("tag fragment setting") != null) {
            removeFragment(fm.findFragmentByTag("tag fragment setting"));
        } else {
            // With no screen open, back moves the whole task to the back.
            super.onBackPressed();
            moveTaskToBack(true);
            // refresh data, once the list is built

            if (apps == null) return;
            loadApps();

            adapter.notifyDataSetChanged();
        }
    }
    //khởi tạo đầu tiên
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setupToolbar looks up recyclerView and searchView, so it must run before
        // checkPermissions, which may build the list, and before setupSearch.
        setupToolbar();
        checkPermissions();
        setupSearch();
        // gọi hàm khởi tạo apk manager

        ApkManager apkManager = ApkManager.getInstance(this);

        apkManager.getShareDirectory(); // hàm tạo thư mục share khi khởi động sử dụng ứng dụng share file, single tone pattern

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);

        // đặt màu trắng cho icon các item trong menu toolbar
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate() gives this item its own drawable state, so the white filter does not
                // tint other uses of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }
    /*
     * huỷ đăng ký receiver đã đăng ký trong onStart
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        searchView.clearFocus();
        int id = item.getItemId();

        //khởi tạo một transaction mới

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //animation vi tri item
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);//đặt fade in fade out

        switch (id) {
            case R.id.menu_main_select_all:

                // Passes the displayed list, which is the filtered one while a search is active.
                SelectAllFragment selectAllFragment = SelectAllFragment.newInstance(apps, this);

                // onBackPressed looks this tag up.
                transaction.add(R.id.view_list, selectAllFragment, "tag fragment select");

                transaction.show(selectAllFragment);
                transaction.commit();
                break;
            case R.id.menu_main_setting:

                SettingFragment settingsFragment = new SettingFragment();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);//đặt fade in item fade out item
                transaction.add(R.id.view_list, settingsFragment, "tag fragment setting");
                transaction.show(settingsFragment);
                transaction.commit();

                break;

        }
        //hàm mặc định của android
        return super.onOptionsItemSelected(item);
    }
/*
 * kiểm tra kết quả request quyền (mã 123)
 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123 && grantResults.length > 0) {
            // Index 0 is read and index 1 is write, in the same order as the array passed to
            // requestPermissions.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                setupList();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /*
     * khởi tạo app broadcast (gọi trong onstart)
     * Register broadcast lấy giá trị khi khi thêm gói apk vào các ứng dụng
     * quan tâm đến các hành động cập nhật, thêm và cài đặt gói ứng dụng
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered once for the activity's life: onDestroy unregisters it.
        if (packageReceiver != null) return;
        // class PackageReceiver là một class bên trong nên phải có từ khoá new cho đối tượng packageReceiver tạo ra
        packageReceiver = new PackageReceiver();

        IntentFilter filter = new IntentFilter();

        filter.addAction("action update app");//update ứng dụng nếu hợp lệ

        //Broadcast Action: một gói ứng dụng mới đã được cài đặt trên thiết bị.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);

        //Broadcast Action: gói ứng dụng đang được cài đặt
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);

        // With this scheme only intents carrying package data match, including the custom "action
        // update app". This is why onReceive can read getData() directly.
        filter.addDataScheme("package");//ứng dụng scheme


        //Đăng kí receiver với filter. Sau khi sử dụng receiver thì gọi phương thức Unregister
        registerReceiver(packageReceiver, filter);
    }

    /**
     * receiver nhận thông báo khi gói ứng dụng được thêm/cài đặt
     * nếu như một phầm mềm được cập nhật thì apk tương ứng trên thẻ nhớ cũng được cập nhật
     */
    public class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // For example the data "package:com.example.app" gives "com.example.app".
            String packageName = intent.getData().getEncodedSchemeSpecificPart();

            // Before the storage grant the list is not built yet.
            if (apps == null) return;

            // Reloads as the "show app" setting says, keeps the saved full list in step and shows
            // the reload.
            loadApps();
            allApps.clear();
            allApps.addAll(apps);
            adapter.notifyDataSetChanged();

            for (int i = 0; i < apps.size(); i++) {

                // Only the app whose package was added or updated has its apk generated again.
                if (apps.get(i).getPackageName().equals(packageName)) {

                    ApkManager.getInstance(getBaseContext());
                    ApkManager.generateApk(apps.get(i));
                }
            }
        }
    }
}
