// Stand-in for the MorphingButton library (not served): e(params) applies colour, pressed colour, corner, size and text.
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

    public void e(d_2 params) {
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

    public static class d_2 {
        int duration, cornerRadius, width, height, color, colorPressed;
        String text;

        public static d_2 o() {
            return new d_2();
        }

        public d_2 p(int duration) { this.duration = duration; return this; }

        public d_2 n(int cornerRadius) { this.cornerRadius = cornerRadius; return this; }

        public d_2 s(int width) { this.width = width; return this; }

        public d_2 q(int height) { this.height = height; return this; }

        public d_2 l(int color) { this.color = color; return this; }

        public d_2 m(int colorPressed) { this.colorPressed = colorPressed; return this; }

        public d_2 r(String text) { this.text = text; return this; }
    }
}
