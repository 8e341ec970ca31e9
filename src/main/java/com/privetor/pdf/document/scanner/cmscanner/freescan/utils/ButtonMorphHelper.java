/*
 * Switches two MorphingButton views between a gray disabled look and a primary-colored enabled
 * look, reading colors, sizes, label text and animation length from the activity's resources.
 * setupInitialState colors the select button with the primary color, morphs the create button to
 * gray and disables it. setTextAndEnable later relabels the select button, re-enables the create
 * button and morphs it back to primary. Both morph methods start from the same base parameter set
 * and differ only in color and text.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.dd.morphingbutton.MorphingButton;
import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

public class ButtonMorphHelper {

  private final Activity activity;

  public ButtonMorphHelper(Activity activity) {
    this.activity = activity;
  }

  private int resolveColor(int colorRes) {
    return activity.getResources().getColor(colorRes);
  }

  /**
   * Shared morph base for both states: the given duration, a fixed corner radius, full width and
   * wrap-content height. Callers add the color and text.
   */
  private MorphingButton.Params buildButtonConfig(int animationDurationInMillis) {
    MorphingButton.Params builder = MorphingButton.Params.create();
    builder.duration(animationDurationInMillis);
    builder.cornerRadius(getDimensionPixelSize(R.dimen.mb_corner_radius_2));
    builder.width(ViewGroup.LayoutParams.MATCH_PARENT);
    builder.height(ViewGroup.LayoutParams.WRAP_CONTENT);
    return builder;
  }

  private int getDimensionPixelSize(int dimenRes) {
    // getDimension returns a float pixel value, and the cast truncates it, so 4.7 becomes 4.
    return (int) activity.getResources().getDimension(dimenRes);
  }

  public void setupInitialState(MorphingButton btnSelectPdf, MorphingButton btnCreatePdf) {
    btnSelectPdf.setText(R.string.merge_file_select);
    btnSelectPdf.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
    morphToDisabled(btnCreatePdf, getAnimationDuration());

    // morphToDisabled only changes how the button looks; this call is what stops it from taking
    // clicks.
    btnCreatePdf.setEnabled(false);
  }

  public int getAnimationDuration() {
    return activity.getResources().getInteger(R.integer.mb_animation);
  }

  public void morphToDisabled(MorphingButton createPdfButton, int duration) {
    MorphingButton.Params morphBuilder = buildButtonConfig(duration);
    morphBuilder.color(resolveColor(R.color.mb_gray));
    morphBuilder.colorPressed(resolveColor(R.color.mb_gray));
    // Reuses the current label, so the morph changes only the color.
    morphBuilder.text(createPdfButton.getText().toString());
    createPdfButton.morph(morphBuilder);
  }

  public void morphToPrimary(MorphingButton createPdfButton, int duration) {
    MorphingButton.Params morphBuilder = buildButtonConfig(duration);
    String createButtonText = createPdfButton.getText().toString();
    // An empty label falls back to the create_pdf string, so the enabled button never shows blank
    // text.
    if (createButtonText.isEmpty()) {
      createButtonText = activity.getString(R.string.create_pdf);
    }
    morphBuilder.color(resolveColor(R.color.colorPrimary));
    morphBuilder.colorPressed(resolveColor(R.color.colorPrimary));
    morphBuilder.text(createButtonText);
    createPdfButton.morph(morphBuilder);
  }

  public void setTextAndEnable(String msg, MorphingButton btnSelectPdf,
      MorphingButton btnCreatePdf) {
    btnSelectPdf.setText(msg);
    btnSelectPdf.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));

    btnCreatePdf.setEnabled(true);
    morphToPrimary(btnCreatePdf, getAnimationDuration());
  }
}
