/*
 * Shows a full-screen list of the files returned by FileUtils.listShareFiles, under a toolbar
 * whose back icon asks the host MainActivity to remove this fragment. The list is built each time
 * the view is created, after the views are bound.
 */
package com.meltevio.apkshare.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;
import com.meltevio.apkshare.adapter.FileAdapter;
import com.meltevio.apkshare.file.FileUtils;

/**
 * Fragment that shows the list of result files.
 */
public class ResultFragment extends Fragment {

    /**
     * Static, so newInstance sets it for every instance; setupList uses it for the layout manager.
     */
    public static Context context;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private void setupList(){
        // The file list is read once here, so it reflects the files present when the view was
        // created.
        FileAdapter adapter = new FileAdapter(FileUtils.listShareFiles());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public static ResultFragment newInstance(Context mContext){
        ResultFragment fragment = new ResultFragment();
        context = mContext;
        return fragment;
    }

    /**
     * The cast in the back handler assumes the host activity is MainActivity.
     */
    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar_frresult);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).removeFragment(ResultFragment.this);
            }
        });
        recyclerView = view.findViewById(R.id.rv_result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, since setupList sets the adapter on the recyclerView it finds.
        bindViews(view);
        setupList();
    }
}
