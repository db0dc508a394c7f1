package kr.co.fensaza.tourmaker.activity.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 * TourTabLayout 의 탭 내용. 레이아웃 id 로 찾을 수 있도록 id 를 레이아웃 id 로 둔다.
 */
public abstract class TabFrameView extends FrameLayout {

    public TabFrameView(Context context, @LayoutRes int contentLayoutId) {
        super(context);
        setId(contentLayoutId);
        LayoutInflater.from(context).inflate(contentLayoutId, this, true);
    }

    public abstract void onDataBind(Bundle data);
}
