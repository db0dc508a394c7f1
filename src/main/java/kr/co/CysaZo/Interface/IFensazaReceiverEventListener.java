package kr.co.CysaZo.Interface;

/**
 * FensazaReceiver 가 받은 브로드캐스트 액션을 전달받는 수신기
 */
public interface IFensazaReceiverEventListener {
    void OnFensazaReceiverEvent(String action);
}
