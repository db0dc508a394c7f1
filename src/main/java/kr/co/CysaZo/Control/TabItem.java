/*
 * One tab consisting of an icon above a label. It is built either as a centred RelativeLayout
 * wrapping a vertical column, or as a bottom-aligned, padded vertical LinearLayout. The tab starts
 * in its normal colours, init sets the icon and text, and selected() switches to the selected icon
 * and colours. Nothing reverses selected(), so a tab returns to normal only when it is rebuilt.
 */
package kr.co.CysaZo.Control;

import android.app.Activity;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.CysaZo.R;

public class TabItem
{
    public ViewGroup tabLayout;
    public ImageView imageView;
    public TextView textView;

    /**
     * Stored by init. selected() reads selectedIconResId, which stays 0 until init has run.
     */
    public int iconResId;
    public int selectedIconResId;
    public int selectedIconColor;
    public int selectedTextColor;


    public TabItem(boolean isTablet, Context context, int iconColor, int textColor, int selectedIconColor, int selectedTextColor)
    {
        this.selectedIconColor = selectedIconColor;
        this.selectedTextColor = selectedTextColor;

        tabLayout = new RelativeLayout(context);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        ((RelativeLayout)tabLayout).setGravity(Gravity.CENTER);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.setPadding(0, 0, 0, 0);

        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // LightingColorFilter multiplies each channel by 0 and then adds iconColor, so every pixel
        // takes iconColor's RGB while keeping the icon's own alpha; the icon is recoloured as a
        // silhouette.
        imageView.setColorFilter(new LightingColorFilter(0x00000000, iconColor));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.Tab_Text_Size));
        textView.setTextColor(textColor);

        content.addView(imageView);
        content.addView(textView);

        tabLayout.addView(content);
    }


    public TabItem(Context context, int iconColor, int textColor, int selectedIconColor, int selectedTextColor)
    {
        // Converts 8dp to pixels; at density 2.0 this gives 16 px, used for the top and bottom
        // padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());

        this.selectedIconColor = selectedIconColor;
        this.selectedTextColor = selectedTextColor;

        tabLayout = new LinearLayout(context);
        ((LinearLayout)tabLayout).setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout)tabLayout).setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        tabLayout.setPadding(0, padding, 0, padding);

        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setColorFilter(new LightingColorFilter(0x00000000, iconColor));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The size is set only for an Activity context; any other context leaves the TextView's
        // default text size.
        if(context instanceof Activity)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Activity) context).getResources().getDimension(R.dimen.tab_big_text_size));
        }
        textView.setTextColor(textColor);

        tabLayout.addView(imageView);
        tabLayout.addView(textView);
    }


    /**
     * The same drawable serves both states, so selected() changes only the colours.
     */
    public void init(int iconResId, String text)
    {
        this.iconResId = iconResId;
        this.selectedIconResId = iconResId;
        imageView.setImageResource(iconResId);
        textView.setText(text);
    }

    public void init(int iconResId, int selectedIconResId, String text)
    {
        this.iconResId = iconResId;
        this.selectedIconResId = selectedIconResId;
        imageView.setImageResource(iconResId);
        textView.setText(text);
    }


    /**
     * Swaps in the selected icon and recolours it with the same zero-multiply filter, then
     * recolours the label.
     */
    public void selected()
    {
        imageView.setImageResource(selectedIconResId);
        imageView.setColorFilter(new LightingColorFilter(0x00000000, selectedIconColor));
        textView.setTextColor(selectedTextColor);
    }
}
