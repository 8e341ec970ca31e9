/*
 * Draws the files_divider drawable under every child currently attached to a RecyclerView,
 * spanning the list's width inside its left and right padding.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

public class FileDividerDecoration extends RecyclerView.ItemDecoration {

  private final Drawable divider;

  public FileDividerDecoration(Context context) {
    divider = context.getResources().getDrawable(R.drawable.files_divider);
  }

  /**
   * No item offsets are added, so the divider shows only where the child's bottom margin or a gap
   * leaves room. onDraw paints beneath the item views.
   */
  @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // The top starts below the child's bottom margin, and the height comes from the drawable's
      // intrinsic height. For example, bottom 120, margin 4 and height 2 give bounds from 124 to
      // 126.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
}
