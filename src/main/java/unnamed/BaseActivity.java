package unnamed;

import android.app.ProgressDialog;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import kr.co.fensaza.tourmaker.R;

/**
 * TourMaker 화면 공통: 업로드 진행 다이얼로그
 */
public class BaseActivity extends FragmentActivity {
    public ProgressDialog progressDialog;
    private volatile boolean progressRequested;

    public void showProgress() {
        progressRequested = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null && progressRequested) {
                    progressDialog = new ProgressDialog(new ContextThemeWrapper(BaseActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.tour_popup_upload_title);
                    progressDialog.setMessage(getString(R.string.tour_popup_upload_send));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }
        });
    }

    public void hideProgress() {
        progressRequested = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    public void inProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }
}
