/*
 * Shows a list of files in a RecyclerView, one row per file, with only the file's name in each
 * row. The adapter keeps the list it was given, so a caller that changes that list must notify the
 * adapter before the rows refresh. Each row view is inflated once and then rebound by position.
 */
package com.meltevio.apkshare.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter cho định dạng file apk
 */
public class FileAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's own list, not a copy, and its size is the row count.
     */
    private ArrayList<File> files;

    public FileAdapter(ArrayList<File> files) {
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_apk, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FileViewHolder) holder).nameView.setText(files.get(position).getName());
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public FileViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name_apk);
        }
    }
}
