/*
 * Supplies ViewPager pages from a private copy of image paths: each page inflates
 * preview_page_item and Glide loads the path into its image view. instantiateItem returns the page
 * view itself as the key, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

import java.util.ArrayList;

/** One full-page image per path, for the page viewer and the images preview. */
public class PreviewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> imagePaths;

    public PreviewPagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        // A copy: the viewer edits its list and then sets a new adapter; the pager must not see the change before.
        this.imagePaths = new ArrayList<>(imagePaths);
    }

    @Override
    public int getCount() {
        // Counts the copy, so later edits to the caller's list do not change it.
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching; addView below attaches it.
        View page = LayoutInflater.from(context).inflate(R.layout.preview_page_item, container, false);
        // Glide loads asynchronously, so the page is added before its image appears.
        Glide.with(context).load(imagePaths.get(position)).into((ImageView) page.findViewById(R.id.iv_previewPage));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
