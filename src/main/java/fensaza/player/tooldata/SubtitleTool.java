package fensaza.player.tooldata;

import java.util.ArrayList;
import java.util.List;

/**
 * 프레임(과정/차시/프레임) 자막 목록과 재생 위치의 자막 찾기.
 * 목록은 비어 있어(hasSubtitle() == false) 플레이어는 자막 없이 재생한다.
 */
public class SubtitleTool {
    public static class SubtitleData {
        public long startMs;
        public long endMs;
        public String subtitle;
    }

    public final String courseCd;
    public final String chapterNo;
    public final int frameNo;
    public final List<SubtitleData> subtitles = new ArrayList<>();

    public SubtitleTool(String courseCd, String chapterNo, int frameNo) {
        this.courseCd = courseCd;
        this.chapterNo = chapterNo;
        this.frameNo = frameNo;
    }

    public boolean hasSubtitle() {
        return !subtitles.isEmpty();
    }

    public SubtitleData getCurrentSubtitle(long positionMs) {
        for (SubtitleData data : subtitles) {
            if (positionMs >= data.startMs && positionMs < data.endMs) return data;
        }
        return null;
    }
}
