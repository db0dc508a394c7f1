package kr.co.CysaZo.Fragment;

/**
 * LoginActivity 가 표시중인 로그인 화면(Fragment)을 다루기 위한 인터페이스
 */
public interface ILoginFragment {
    void refreshScreen();

    void setPasswordText(String password);

    void setPasswordText();

    void focusUserIdField();

    void focusUserPasswordField();
}
