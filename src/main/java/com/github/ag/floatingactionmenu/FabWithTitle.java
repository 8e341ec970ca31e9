/*
 * Builds a horizontal row, 56 dp tall and aligned to the end, that holds a mini floating action
 * button and a title label wrapped in a card, all inflated from one layout. Both constructors go
 * through readAttributes, which inflates the children first and then applies the fab_title
 * attribute and a primary-colour tint to them. Package-private getters expose the button and the
 * card, and the setters change the icon, the tint, the title text and the card's visibility.
 */
package com.github.ag.floatingactionmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

final class FabWithTitle extends LinearLayout {

    private FloatingActionButton miniFab;
    private TextView titleText;
    private CardView titleCard;
    /**
     * True only after setTitle receives non-empty text; the title read from the fab_title
     * attribute leaves it false.
     */
    private boolean titleSet;

    public FabWithTitle(Context context) {
        this(context, null);

    }

    public FabWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);

    }

    private void initViews(Context context) {
        View inflatedLayout = inflate(context, R.layout.fab_with_label, this);
        miniFab = (FloatingActionButton) inflatedLayout.findViewById(R.id.mini_fab);
        titleText = (TextView) inflatedLayout.findViewById(R.id.title_text);
        titleCard = (CardView) inflatedLayout.findViewById(R.id.title_card);



        // The height is fixed at 56 dp, converted to pixels for this device, and the width wraps
        // the button plus the title card.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(context, 56));
        layoutParams.gravity = Gravity.END;
        this.setLayoutParams(layoutParams);
        this.setOrientation(HORIZONTAL);

        // With clipping off for both bounds and padding, children may draw past this row's edges.
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Must run before the attributes are applied, because titleText and miniFab are only
        // assigned once the layout is inflated.
        initViews(context);

        // When attrs is null, as from the one-argument constructor, no fab_title value is found
        // and getString returns null, so the title stays empty.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FabWithTitleView, 0, 0);
        String title = typedArray.getString(R.styleable.FabWithTitleView_fab_title);
        titleText.setText(title);

        // The tint always starts as colorPrimary, whatever the attributes say; setMiniFabColor
        // replaces it later.
        final int navigationIconColor = ContextCompat.getColor(context, R.color.colorPrimary);

        miniFab.setBackgroundTintList(ColorStateList.valueOf(navigationIconColor));
        typedArray.recycle();


    }

    CardView getTitleCard() {
        return titleCard;
    }

    FloatingActionButton getMiniFab() {
        return miniFab;
    }

    boolean hasTitle() {
        return titleSet;
    }

    void setMiniFabIcon(final Drawable iconDrawable) {
        miniFab.setImageDrawable(iconDrawable);
    }

    void setMiniFabColor(final int color) {
        miniFab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * A null or empty title hides the card and clears titleSet. Non-empty text is shown but the
     * card's visibility is left as it was, so a card hidden earlier stays hidden.
     */
    void setTitle(final CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleSet = true;
        } else {
            this.setTitleVisible(false);
            titleSet = false;
        }
    }

    void setTitleVisible(final boolean visible) {
        // INVISIBLE, unlike GONE, keeps the card's space in the row, so the button does not shift
        // when the title hides.
        titleCard.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

}
