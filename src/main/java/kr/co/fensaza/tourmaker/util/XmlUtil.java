package kr.co.fensaza.tourmaker.util;

import java.util.List;

import kr.co.fensaza.tourmaker.data.TourExampleData;
import kr.co.fensaza.tourmaker.data.TourYoutubeData;

/**
 * 서버에 xmlData 파라미터로 보내는 목록 XML 생성
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * 보기(응답예) 목록 XML
     * @param isSurvey 설문이면 기타 여부(etc_yn)를 함께 보낸다.
     */
    public static String makeXmlData(List<TourExampleData> examples, boolean isSurvey) {
        StringBuilder sb = new StringBuilder("<root>");
        for (TourExampleData example : examples) {
            sb.append("<item>");
            element(sb, "example_no", String.valueOf(example.getSortOrder()));
            element(sb, "example", example.getContent());
            if (isSurvey) {
                element(sb, "etc_yn", "Y".equals(example.getEtcYN()) ? "Y" : "N");
            }
            sb.append("</item>");
        }
        return sb.append("</root>").toString();
    }

    /**
     * 유튜브 여러건 추가용 XML
     */
    public static String makeXmlYoutubesData(List<TourYoutubeData> youtubes) {
        StringBuilder sb = new StringBuilder("<root>");
        for (TourYoutubeData youtube : youtubes) {
            sb.append("<item>");
            element(sb, "contents_nm", youtube.getContentsNm());
            element(sb, "explain", youtube.getExplain());
            element(sb, "essential_yn", youtube.getEssentialYn());
            element(sb, "title_nm", youtube.getYoutubeTitle());
            element(sb, "thumbnail_file_seq", String.valueOf(youtube.getThumbnailFileSeq()));
            element(sb, "url", youtube.getUrl());
            sb.append("</item>");
        }
        return sb.append("</root>").toString();
    }

    private static void element(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    public static String escape(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
