/*
 * A title bar layout whose title and buttons are found by id inside it and made visible only when
 * an action is attached. The left button closes the current activity with RESULT_CANCELED unless a
 * registered OnClickLeftButtonListener returns false. The right button and the second right button
 * simply forward clicks to the caller's listener.
 */
package kr.co.fensaza.tourmaker.activity.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class NavigationTitleBar extends LinearLayout {

    public static final int BUTTON_LEFT_TYPE_BACK = 0;
    public static final int BUTTON_LEFT_TYPE_CLOSE = 1;

    /**
     * Consulted on every left-button click rather than captured once, so a later
     * setLeftButtonAction call replaces the behaviour of the button.
     */
    public OnClickLeftButtonListener leftButtonListener;

    public NavigationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NavigationTitleBar(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
    }

    public void setTitleText(String title) {
        TextView textTitle = (TextView) findViewById(R.id.navi_title);
        textTitle.setText(title);
    }

    public View getSecondRightButton() {
        return findViewById(R.id.button_selectall);
    }

    /**
     * Shows the left button and installs the close behaviour. A null listener means every click
     * finishes the activity with RESULT_CANCELED.
     */
    public void setLeftButtonAction(int buttonType, OnClickLeftButtonListener listener) {
        leftButtonListener = listener;
        ImageButton button = (ImageButton) findViewById(R.id.navi_leftbutton);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new CommonOnClickListener() {

            @Override
            public void click(View v) {
                if (leftButtonListener != null) {
                    // The listener's return value decides whether the activity is closed;
                    // returning false keeps the screen open, for example to show a confirmation
                    // first.
                    if (leftButtonListener.onClick(v)) {
                        getActivity(v).setResult(Activity.RESULT_CANCELED);
                        getActivity(v).finish();
                    }
                } else {
                    getActivity(v).setResult(Activity.RESULT_CANCELED);
                    getActivity(v).finish();
                }
            }
        });
    }

    public void setRightButtonAction(CommonOnClickListener listener) {
        ImageButton button = (ImageButton) findViewById(R.id.navi_rightbutton);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /**
     * A null title keeps the button's current text, and the button is shown either way.
     */
    public void setSecondRightButtonAction(String title, CommonOnClickListener listener) {
        Button button = (Button) findViewById(R.id.button_selectall);
        if (null != title) {
            button.setText(title);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /**
     * The return value tells the title bar whether to go on and close the activity.
     */
    public interface OnClickLeftButtonListener {
        boolean onClick(View v);
    }
}
