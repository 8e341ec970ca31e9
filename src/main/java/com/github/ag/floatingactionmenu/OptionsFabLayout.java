/*
 * A vertical LinearLayout built entirely in code: a hidden column of FabWithTitle rows made from a
 * menu resource sits above a main button aligned to the end. The open flag, changed only through
 * setOpen, ties the column's visibility to the main button's 45° rotation. The main button's tap
 * opens the column and, once open, either passes the tap to the click listener or closes it; a
 * mini button's tap reports its MenuItem to the selection listener.
 */
package com.github.ag.floatingactionmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A main floating action button that opens a column of titled mini buttons, one per item of the
 * menu named by app:options_menu.
 */
public class OptionsFabLayout extends LinearLayout {

    /** Told which mini button was tapped. */
    public interface OnMiniFabSelectedListener {
        void onMiniFabSelected(MenuItem item);
    }

    private final LinearLayout miniFabs;
    private final FloatingActionButton mainFab;
    private OnClickListener mainFabListener;
    private OnMiniFabSelectedListener miniFabListener;
    private boolean open;

    public OptionsFabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        // Added before the main button, so in the vertical layout the mini buttons appear above
        // it.
        miniFabs = new LinearLayout(context);
        miniFabs.setOrientation(VERTICAL);
        miniFabs.setVisibility(GONE);
        addView(miniFabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mainFab = new FloatingActionButton(context);
        mainFab.setId(R.id.main_fab);
        mainFab.setImageResource(R.drawable.ic_add_image);
        mainFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
        // No tint: the placeholder shows its own colour.
        mainFab.setImageTintList(null);
        LayoutParams mainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainParams.gravity = Gravity.END;
        // 8 dp on all sides, e.g. 16 px at density 2.
        int margin = Utils.dpToPx(context, 8);
        mainParams.setMargins(margin, margin, margin, margin);
        addView(mainFab, mainParams);
        mainFab.setOnClickListener(v -> {
            // When open and a click listener is set, the listener gets the tap and the column
            // stays open until closeOptionsMenu is called.
            if (!open) {
                setOpen(true);
            } else if (mainFabListener != null) {
                mainFabListener.onClick(v);
            } else {
                closeOptionsMenu();
            }
        });
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionsFabLayout, 0, 0);
        // 0 when app:options_menu is absent, which leaves the column empty.
        int menuRes = typedArray.getResourceId(R.styleable.OptionsFabLayout_options_menu, 0);
        typedArray.recycle();
        if (menuRes != 0) {
            setMiniFabsMenu(context, menuRes);
        }
    }

    private void setMiniFabsMenu(Context context, int menuRes) {
        // The PopupMenu only inflates the menu resource into a Menu; it is never shown here.
        PopupMenu holder = new PopupMenu(context, this);
        holder.inflate(menuRes);
        Menu menu = holder.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            FabWithTitle fab = new FabWithTitle(context);
            // Each row takes its menu item's id, so it can be found by that id.
            fab.setId(item.getItemId());
            fab.setMiniFabIcon(item.getIcon());
            fab.setTitle(item.getTitle());
            fab.getMiniFab().setOnClickListener(v -> {
                // The listener is read at tap time, so one set after inflation still gets taps.
                if (miniFabListener != null) {
                    miniFabListener.onMiniFabSelected(item);
                }
            });
            miniFabs.addView(fab);
        }
    }

    public void setMainFabOnClickListener(OnClickListener listener) {
        mainFabListener = listener;
    }

    public void setMiniFabSelectedListener(OnMiniFabSelectedListener listener) {
        miniFabListener = listener;
    }

    /** Closes the mini buttons. */
    public void closeOptionsMenu() {
        setOpen(false);
    }

    /** True while the mini buttons show. */
    public boolean isOptionsMenuOpened() {
        return open;
    }

    private void setOpen(boolean open) {
        this.open = open;
        miniFabs.setVisibility(open ? VISIBLE : GONE);
        mainFab.setRotation(open ? 45f : 0f);
    }
}
