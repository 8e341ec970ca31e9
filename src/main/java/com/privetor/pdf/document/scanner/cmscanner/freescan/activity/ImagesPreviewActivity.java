/*
 * Shows the image paths passed in the launching intent as swipeable pages in a ViewPager, with a
 * depth transition and no action bar.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.preview.PreviewPagerAdapter;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;

import java.util.ArrayList;

public class ImagesPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_images);

        // Read from the preview_images extra and handed to the adapter as-is; it is null when the
        // extra is absent.
        ArrayList<String> imageList = this.getIntent().getStringArrayListExtra("preview_images");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        PreviewPagerAdapter viewPagerAdapter = new PreviewPagerAdapter(this, imageList);
        viewPager.setAdapter(viewPagerAdapter);
        // The first argument turns on reverse drawing order for the transformed pages.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

    }


}
