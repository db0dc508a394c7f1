package kr.co.fensaza.tourmaker.listener;

/**
 * Description : 단일 아이템 선택 시 호출되는 리스너
 */
public interface SingleItemSelectedListener {
	
	/**
	 * 아이템 선택시 아이템의 값을 반환하기 위함 
	 * @param position 선택한 아이템의 위치
	 * @param returnValue 콜백함수를 부르는 곳에서 지정한 값
	 */
	abstract public void onItemSelected(int position, String returnValue);
	/**
	 * 콜백함수를 부르는 곳에서 지정한 값을 무시할때
	 * @param position 선택한 아이템의 위치
	 */
	abstract public void onItemSelected(int position);
}
