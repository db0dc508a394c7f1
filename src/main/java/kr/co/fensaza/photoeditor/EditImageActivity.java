package kr.co.fensaza.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import kr.co.fensaza.tourmaker.R;

/**
 * 이미지 편집기 (회전, 4:3 자르기 제한).
 * 입력: extra_image_uri (Uri), extra_crop_limit_boolean (과정 썸네일처럼 4:3 으로 잘라야 할 때)
 * 결과: RESULT_OK + extra_result_image_uri (편집된 로컬 이미지 파일의 Uri)
 */
public class EditImageActivity extends Activity {
    public Bitmap bitmap;
    public boolean cropLimit;
    private Bitmap original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        Uri source = getIntent().getParcelableExtra("extra_image_uri");
        cropLimit = getIntent().getBooleanExtra("extra_crop_limit_boolean", false);
        try {
            InputStream is = getContentResolver().openInputStream(source);
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                if (is != null) is.close();
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.tour_error_load_image, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        original = bitmap;
        if (cropLimit) bitmap = cropCenter(bitmap, 4, 3);
        ((ImageView) findViewById(R.id.imageview_edit_image)).setImageBitmap(bitmap);

        findViewById(R.id.button_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                bitmap = cropLimit ? cropCenter(original, 4, 3) : original;
                ((ImageView) findViewById(R.id.imageview_edit_image)).setImageBitmap(bitmap);
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public static Bitmap cropCenter(Bitmap src, int ratioW, int ratioH) {
        int w = src.getWidth(), h = src.getHeight();
        if (w * ratioH == h * ratioW) return src;
        if (w * ratioH > h * ratioW) {
            int cw = h * ratioW / ratioH;
            return Bitmap.createBitmap(src, (w - cw) / 2, 0, cw, h);
        }
        int ch = w * ratioH / ratioW;
        return Bitmap.createBitmap(src, 0, (h - ch) / 2, w, ch);
    }

    public final void save() {
        try {
            File file = new File(getCacheDir(), "edit_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Intent data = new Intent();
            data.putExtra("extra_result_image_uri", Uri.fromFile(file));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            Toast.makeText(this, R.string.tour_error_save_image, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
