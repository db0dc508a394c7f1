/*
 * A VideoView that, once setVideoAspect has stored a nonzero width and height, forces both its
 * measured size and its surface buffer size to those pixel values.
 */
package kr.co.CysaZo.OldPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewPlayer extends VideoView {

    public int fixedWidth;
    public int fixedHeight;

    public VideoViewPlayer(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // While either value is zero, the normal VideoView measurement stands.
        if(fixedWidth != 0 && fixedHeight != 0)
        {

            setMeasuredDimension(fixedWidth, fixedHeight);
            getHolder().setFixedSize(fixedWidth, fixedHeight);
        }
    }

    @SuppressLint("WrongCall")
    public void setVideoAspect(int width, int height)
    {
        fixedWidth = width;
        fixedHeight = height;
        // Calling onMeasure directly applies the stored size at once, without waiting for a layout
        // pass.
        onMeasure(width, height);
    }
}
