/*
 * Shows a list of strings, each row inflated from the adapter_pdf layout with its string set in
 * the tv_name text view. The holder kept in each row's tag saves repeated view lookups when a row
 * is reused.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

import java.util.ArrayList;

public class PdfFileAdapter extends ArrayAdapter<String> {

    /**
     * The same list handed to the superclass; getView reads each row's text from it by position.
     */
    ArrayList<String> files;

    public class FileViewHolder {
        TextView nameView;
    }

    public PdfFileAdapter(Context context, ArrayList<String> objects) {
        super(context, R.layout.adapter_pdf, objects);
        this.files = objects;
    }

    FileViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_pdf, parent, false);

            holder = new FileViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        holder.nameView.setText(files.get(position));
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Each position counts as its own view type, so a recycled row is only offered back for
        // the position it was built for. An empty list still reports one type, because the list
        // view needs at least one.
        if (files.size() > 0) {
            return files.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
