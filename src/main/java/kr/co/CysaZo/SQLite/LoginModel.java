/*
 * Holds one MLC_LOGIN row; every field starts empty, so a missing row reads as empty strings.
 */
package kr.co.CysaZo.SQLite;

@Deprecated
public class LoginModel {
    public String id = "";
    public String pwd = "";
    public String auto_login = "";
    public String save_id = "";
    public String user_nm = "";
    public String mobile_nm = "";
    public String email_nm = "";
    public String userType_cd = "";
    public String loginYn = "";
}
