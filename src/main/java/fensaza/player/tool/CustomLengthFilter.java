package fensaza.player.tool;

import android.content.Context;

/**
 * 최대 길이를 넘으면 Toast 로 알리는 LengthFilter.
 * kr.co.fensaza.tourmaker.custom.CustomLengthFilter 와 같은 것이라 그 구현을 그대로 쓴다.
 */
public class CustomLengthFilter extends kr.co.fensaza.tourmaker.custom.CustomLengthFilter {
    public CustomLengthFilter(Context context, int maxLength, String message) {
        super(context, maxLength, message);
    }
}
