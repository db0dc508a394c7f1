/*
 * Analytics names grouped as nested constants, so callers write Firebase.Event.LOGIN,
 * Firebase.PROPERTY.USER_ID or Firebase.PARAM.RESULT.
 */
package kr.co.CysaZo.Common;

public class Firebase {
    public class Event{
        public static final String LOGIN = "LogIn";
        public static final String LOGIN_FAIL = "LoginFail";
    }

    public class PROPERTY{
        public static final String USER_ID = "UserId";
        public static final String IS_SSO = "isSSO";
        public static final String COMPANY_CODE = "CompanyCode";
        public static final String APP_PACKAGE = "AppPackageName";
    }

    public class PARAM{
        public static final String RESULT = "ResultData";
    }
}
