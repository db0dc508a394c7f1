/*
 * Shows the activity_imageviewer layout in a FragmentActivity; onCreate only inflates that layout,
 * leaving any behaviour to the views it declares.
 */
package kr.co.CysaZo.ImageViewer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import kr.co.CysaZo.R;

public class ImageViewerActivity extends FragmentActivity
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewer);
    }
}
