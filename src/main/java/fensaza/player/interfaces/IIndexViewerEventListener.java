package fensaza.player.interfaces;

/**
 * 인덱스 뷰어(학습탭)의 이벤트 리스너 인터페이스
 *
 */
public interface IIndexViewerEventListener {
	boolean  OnIndexClose();
	/**
	 * isOpen is passed as an int rather than a boolean.
	 */
	boolean  OnIndexChnaged(int isOpen);
}
