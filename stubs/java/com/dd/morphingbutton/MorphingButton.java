// Stand-in for the MorphingButton library (not served): morph(params) applies colour, pressed colour, corner, size and text.
package com.dd.morphingbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

public class MorphingButton extends Button {

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies the new background, size and text at once with no morph animation, unlike the
     * library's morph, which animates to them; here the duration only sets the pressed-state fade.
     */
    public void morph(Params params) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, shape(params.colorPressed, params.cornerRadius));
        background.addState(new int[]{}, shape(params.color, params.cornerRadius));
        background.setEnterFadeDuration(params.duration);
        setBackground(background);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = params.width;
            lp.height = params.height;
            setLayoutParams(lp);
        }
        if (params.text != null) setText(params.text);
    }

    private static GradientDrawable shape(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    public static class Params {
        int duration, cornerRadius, width, height, color, colorPressed;
        String text;

        public static Params create() {
            return new Params();
        }

        public Params duration(int duration) { this.duration = duration; return this; }

        public Params cornerRadius(int cornerRadius) { this.cornerRadius = cornerRadius; return this; }

        public Params width(int width) { this.width = width; return this; }

        public Params height(int height) { this.height = height; return this; }

        public Params color(int color) { this.color = color; return this; }

        public Params colorPressed(int colorPressed) { this.colorPressed = colorPressed; return this; }

        public Params text(String text) { this.text = text; return this; }
    }
}
