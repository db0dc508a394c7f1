package kr.co.CysaZo.Fragment;

/**
 * 로그인 화면 종류 (XML 레이아웃 / HTML 페이지)
 */
public enum LoginScreenType {
    XML_LAYOUT,
    HTML_LAYOUT
}
