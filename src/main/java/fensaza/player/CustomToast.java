package fensaza.player;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 플레이어 화면 안(layout_toast_root)에 잠깐 보였다 사라지는 안내 메시지.
 */
public class CustomToast {

    public static final int SHOW_MILLISECONDS = 3000;

    public ViewGroup m_RootView;

    public void setRootview(View rootView) {
        m_RootView = rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
    }

    public void toast(int iconRes, String message) {
        toast(iconRes, null, message);
    }

    public void toast(int iconRes, String title, String message) {
        if (m_RootView == null) {
            return;
        }

        final LinearLayout item = new LinearLayout(m_RootView.getContext());
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(m_RootView.getContext());
        icon.setImageResource(iconRes);
        item.addView(icon);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(m_RootView.getContext());
            titleView.setTextColor(Color.WHITE);
            titleView.setText(title);
            item.addView(titleView);
        }

        TextView messageView = new TextView(m_RootView.getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setText(message);
        item.addView(messageView);

        final ViewGroup root = m_RootView;
        root.addView(item);
        root.setVisibility(View.VISIBLE);
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(item);
            }
        }, SHOW_MILLISECONDS);
    }
}
