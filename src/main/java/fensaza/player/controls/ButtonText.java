/*
 * A vertical LinearLayout made of a text label over a 4-pixel underline image, built from the
 * android:text and android:textSize XML attributes. The label's colour comes from a ColorStateList
 * for the pressed, selected and idle states, and the underline uses a drawable selector. The label
 * turns bold when selection reaches it through dispatchSetSelected. The one-argument constructor
 * skips init, which leaves text, label and underline null.
 */
package fensaza.player.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.library.hunetplayer.R;

public class ButtonText extends LinearLayout {

    public String text;
    public SelectableTextView label;
    public ImageView underline;

    public ButtonText(Context context) {
        super(context);
    }

    public ButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonText);
        text = typedArray.getString(R.styleable.ButtonText_android_text);
        // getDimension returns pixels, and the 15 default is also treated as pixels before
        // conversion.
        float textSize = typedArray.getDimension(R.styleable.ButtonText_android_textSize, 15);

        setOrientation(LinearLayout.VERTICAL);

        label = new SelectableTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(layoutParams);
        label.setText(text);
        // setTextSize(float) reads its value as sp, so the pixel size is converted back to avoid
        // scaling it twice. For example, 45 px at a scaledDensity of 3 gives 15 sp.
        label.setTextSize(pxToSp(textSize));
        // ColorStateList uses the first matching row, so pressed wins over selected. A view that
        // is both pressed and selected gets the press colour, and the last row matches only when
        // neither state is set.
        int[][] states = {
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected }
        };
        int[] colors = {
                getResources().getColor(R.color.player_new_button_press_color),
                getResources().getColor(R.color.player_new_button_normal_color),
                getResources().getColor(R.color.player_new_button_unselected_color)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        label.setTextColor(colorStateList);
        addView(label);

        underline = new ImageView(context);
        // The height is 4 raw pixels, not dp.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 4);
        underline.setLayoutParams(layoutParams2);
        underline.setImageResource(R.drawable.player_note_buttontext_color_selector);
        addView(underline);

    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest value: 40 px at a scaledDensity of 3
     * gives 13.33 + 0.5, which becomes 13.
     */
    public final int pxToSp(float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int)(px / scaledDensity + 0.5f);
    }

    /**
     * An inner, non-static class, so each instance is tied to its enclosing ButtonText.
     */
    public class SelectableTextView extends TextView {

        public SelectableTextView(Context context) {
            super(context);
        }

        @Override
        public void dispatchSetSelected(boolean selected) {
            super.dispatchSetSelected(selected);
            if (selected) {
                SpannableString span = new SpannableString(getText());
                // Bold covers the whole current text, with no span flags.
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), 0);
                setText(span);
            }
            else {
                setText(getText());
            }
        }

    }
}
