package kr.co.CysaZo.Lib;

/**
 * 업로드할 이미지 처리 (축소, 회전 보정, 용량 줄이기)와 선택한 파일 경로 조회: tourmaker FileUtil 과 같은 구현이라 그것을 쓴다.
 */
public class FileUtil extends kr.co.fensaza.tourmaker.util.FileUtil {
}
