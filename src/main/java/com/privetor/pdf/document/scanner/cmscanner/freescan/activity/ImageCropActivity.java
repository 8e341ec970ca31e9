/*
 * Lets the user adjust a crop polygon over the image shared through ImageHolder.bitmap, then crops
 * it off the main thread. onCreate copies the shared image into the field that loadBitmap serves
 * to the base class. initViews then wires the two buttons and starts detection. A crop click locks
 * the layout, runs cropImage and an optional PNG save on an io thread, and unlocks on the main
 * thread before moving on. A banner loads once, and an interstitial is requested on every resume.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.crop.BaseCropActivity;
import com.privetor.pdf.document.scanner.cmscanner.freescan.crop.CropError;
import com.privetor.pdf.document.scanner.cmscanner.freescan.data.ImageHolder;
import com.privetor.pdf.document.scanner.cmscanner.freescan.libraries.PolygonView;
import com.privetor.pdf.document.scanner.cmscanner.freescan.scanner.ScannerConstants;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.BannerAdHelper;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crop screen. It shows ImageHolder.bitmap under a polygon overlay. A successful crop hands
 * the result to EditPhotoActivity through ScannerConstants and closes this screen.
 */
public class ImageCropActivity
		extends BaseCropActivity {

	/**
	 * Starts as the image from ImageHolder and is replaced by the crop result once cropImage runs;
	 * loadBitmap returns whichever is current.
	 */
	private Bitmap bitmap;

	/**
	 * Refreshed from the launching intent just before EditPhotoActivity is started and forwarded
	 * to it unchanged.
	 */
	Boolean booleanExtra = true;

	private FrameLayout holderLayout;
	private ImageView imageView;
	private PolygonView polygonView;
	private ProgressBar progressBar;
	private boolean busy;


	private View.OnClickListener cropClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disables every view under rlContainer and shows the spinner until the subscriber
			// below calls hideLoading.
			showLoading();

			// The crop and file write run on an io thread; only the subscriber touches views, and
			// it runs on the main thread.
			disposables.add(Observable.fromCallable(() -> {
						// Writes the field, not a local, so the main-thread subscriber and
						// loadBitmap both see the cropped image; a null result leaves the field
						// null.
						bitmap = cropImage();
						if (bitmap == null) {
							return false;
						}

						// The disk copy is optional; the hand-off to the edit screen below happens
						// either way.
						if (ImageHolder.saveCroppedImage) {
							saveBitmap(bitmap);
						}

						return false;
					}).subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(result -> {
						hideLoading();
						// The subscriber decides by the field rather than the emitted Boolean, so
						// a null crop only re-enables the screen and stays here.
						if (bitmap != null) {

							// Both shared slots receive the same Bitmap instance.
							ScannerConstants.selectedImageBitmap = bitmap;
							ScannerConstants.mainoriginalImageBitmap = bitmap;

							String toolbarTitle = getIntent().getStringExtra("toolbar_title");
							// Defaults to true when the launching intent carried no such extra.
							booleanExtra = getIntent().getBooleanExtra(AppSettings.getSelectedFromKey(), true);

							Intent intent = new Intent(ImageCropActivity.this, EditPhotoActivity.class);
							intent.putExtra(AppSettings.getSelectedFromKey(), booleanExtra);
							intent.putExtra("toolbar_title", toolbarTitle);
							startActivity(intent);
							// Closing here means back from the edit screen skips the crop screen.
							finish();
						}
					}));
		}
	};

	private View.OnClickListener closeClickListener = v -> finish();

	private void initViews() {

		ImageView btnImageCrop = findViewById(R.id.btnImageCrop);
		ImageView btnClose = findViewById(R.id.btnClose);

		holderLayout = findViewById(R.id.holderImageCrop);
		imageView = findViewById(R.id.imageView);
		polygonView = findViewById(R.id.polygonView);
		progressBar = findViewById(R.id.progressBar);

		// The colour is applied only when ImageHolder.progressColor is set. It goes to the
		// indeterminate drawable if there is one, otherwise to the progress drawable.
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		if (progressBar.getIndeterminateDrawable() != null && ImageHolder.progressColor != null)
			progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(ImageHolder.progressColor), PorterDuff.Mode.MULTIPLY);
		else if (progressBar.getProgressDrawable() != null && ImageHolder.progressColor != null)
			progressBar.getProgressDrawable().setColorFilter(Color.parseColor(ImageHolder.progressColor), PorterDuff.Mode.MULTIPLY);


		btnImageCrop.setOnClickListener(cropClickListener);
		btnClose.setOnClickListener(closeClickListener);

		// Called after the view fields are assigned, so getImageContainer, getImageView and
		// getPolygonView return real views by then.
		startDetection();
	}


	// Returns the folder the cropped image was written to
	private String saveBitmap(Bitmap bitmap) {
		File directory = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		// Names resolve to the second, so two saves within one second get the same name and the
		// later stream overwrites the earlier file.
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String fileName = "cropped_" + date + ".png";

		File file = new File(directory, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so compress ignores the quality value 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);


		} catch (Exception e) {
			// Failures are only logged; the caller still gets the directory path.
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return directory.getAbsolutePath();
	}

	/**
	 * Sets the view itself, then recurses depth-first into every child of a ViewGroup, so a whole
	 * nested layout is locked or unlocked in one call.
	 */
	private void setEnabledRecursive(View view, boolean enabled) {
		view.setEnabled(enabled);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setEnabledRecursive(group.getChildAt(i), enabled);
			}
		}
	}

	@Override
	protected FrameLayout getImageContainer() {
		return holderLayout;
	}

	@Override
	protected ImageView getImageView() {
		return imageView;
	}

	@Override
	protected PolygonView getPolygonView() {
		return polygonView;
	}

	@Override
	protected void hideLoading() {
		RelativeLayout rlContainer = findViewById(R.id.rlContainer);

		setEnabledRecursive(rlContainer, true);

		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCropError(CropError error) {
		// Only CROP_ERROR shows a toast; any other CropError value is ignored.
		switch (error) {
			case CROP_ERROR:
				Toast.makeText(this, ImageHolder.cropErrorMessage, Toast.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	protected Bitmap loadBitmap() {
		return bitmap;
	}

	@Override
	protected void showLoading() {

		RelativeLayout rlContainer = findViewById(R.id.rlContainer);

		setEnabledRecursive(rlContainer, false);

		progressBar.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_crop);

		// Copied into the field that loadBitmap serves to the base class before initViews starts
		// detection.
		bitmap = ImageHolder.bitmap;

		busy = false;

		LinearLayout bannerContainer = findViewById(R.id.banner_container1);
		BannerAdHelper.BannerAdBuilder.loadAd(this, bannerContainer, 0, AppSettings.getAdsConfig().getBannerPreference());


		// Without an image the screen shows ImageHolder.imageErrorMessage and closes, so initViews
		// and detection never run.
		if (ImageHolder.bitmap != null) {
			initViews();
		} else {
			Toast.makeText(this, ImageHolder.imageErrorMessage, Toast.LENGTH_LONG).show();
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate; the finish callback is empty,
		// so nothing waits for the ad.
		AdHelper.getInstance().showAdAtIndex(this, 
				true, 
				0, 
				AppSettings.getAdsConfig().getInterstitialPreference(), 
				true, 
				new AdHelper.OnAdFinishedListener() {
					@Override 
					public void onFinished() {
					}
				});
	}

}
