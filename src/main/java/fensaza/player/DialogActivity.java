package fensaza.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import fensaza.library.hunetplayer.R;

/**
 * 리시버나 서비스처럼 화면이 없는 곳에서 안내 메시지를 띄우기 위한 대화상자 화면.
 * _key_dialog_button_style_ : 1 = 확인 버튼, 2 = 종료 버튼
 */
public class DialogActivity extends Activity {

    public static final String KEY_MESSAGE = "_key_dialog_message_";
    public static final String KEY_BUTTON_STYLE = "_key_dialog_button_style_";
    public static final String KEY_CANCELABLE = "_key_dialog_cancelable_";

    public AlertDialog m_Dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra(KEY_MESSAGE);
        int buttonStyle = getIntent().getIntExtra(KEY_BUTTON_STYLE, 1);
        boolean cancelable = getIntent().getBooleanExtra(KEY_CANCELABLE, true);

        m_Dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonStyle == 2 ? R.string.button_quit : R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        setFinishOnTouchOutside(cancelable);
        m_Dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (m_Dialog != null && m_Dialog.isShowing()) {
            m_Dialog.dismiss();
        }
        super.onDestroy();
    }
}
