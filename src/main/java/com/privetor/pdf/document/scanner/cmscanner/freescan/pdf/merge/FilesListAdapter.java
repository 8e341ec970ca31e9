/*
 * RecyclerView adapter over a list of file paths: each row shows only the file name, while a tap
 * hands the listener the full path of the row bound there.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.merge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

import java.io.File;
import java.util.ArrayList;

/** Lists produced files by name; a tap hands the full path to the listener. */
public class FilesListAdapter extends RecyclerView.Adapter<FilesListAdapter.ViewHolder> {
    public interface OnFileItemClickListener {
        void onFileClick(String fullpath);
    }

    private final Context context;
    private final ArrayList<String> paths;
    private final OnFileItemClickListener listener;

    public FilesListAdapter(Context context, ArrayList<String> paths, OnFileItemClickListener listener) {
        this.context = context;
        // The caller's list is used directly, so changes to it show only after the caller notifies
        // the adapter.
        this.paths = paths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.files_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = paths.get(position);
        holder.name.setText(new File(path).getName());
        // The click listener is set on every bind, so a recycled row always reports the path it
        // shows now.
        holder.itemView.setOnClickListener(v -> listener.onFileClick(path));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Looks up the name view once per holder so binds avoid findViewById.
            name = itemView.findViewById(R.id.fileName);
        }
    }
}
