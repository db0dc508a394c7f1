/*
 * Sends account and learning-record requests to the server base from DomainAddress.getUrlMLC, all
 * to one page, with a numeric type string that picks the operation. As in the player request
 * class, each method sets URL, type and parameters on the inherited base before posting, then logs
 * the request and response through LogSendManager. LastVersionInfo and NoticeNew each pull one
 * string out of the reply and return "" on failure; the other methods return the raw JSONObject
 * for the caller to read. The stored user id, the password and the company sequence from AppMain
 * are added to requests that need them.
 */
package kr.co.CysaZo.OldPlayer;

import android.content.Context;

import fensaza.domain.DomainAddress;
import fensaza.log.LogSendManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Common.AppMain;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class Fensaza_http_Data_Cls extends Fensaza_Http_Post_Cls {


	public Context context = null;
	/**
	 * Built once in the constructor from the same context; it supplies the stored user id and
	 * password to the later requests.
	 */
	public LoginPreference loginPreference;
    
    public Fensaza_http_Data_Cls(Context context)
    {
    	this.context = context;
    	loginPreference = new LoginPreference(context); 
    }
    
    /**
	*<p>최신 버전 정보 조회</p>
	*/
    public String LastVersionInfo()
    {

        // Returned unchanged as "" if the Version key is missing or parsing fails.
        String sRtnResult = "";
        String resultUrl = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
        setUrl(resultUrl);
        // Type "28" with fixed device and app parameters; there are no per-user values in this
        // request.
        setType("28");
        setParam("device=android&app=mlc");
        JSONObject result = fensazaHttpPostData();
        
        /*********************************************
    	 * LOG
    	 * ******************************************* 
    	 */
    		Map<String, String> map = new HashMap<String, String>();
    		map.put("request", TotalUrlForLog());
    		map.put("response", result.toString());
    		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_28", "B2B_PROGRESS_PlayLogOldPlayer", map);
        

        try
        {
            sRtnResult = result.getString("Version");
        }
        catch (JSONException ex)
        {
        	ex.printStackTrace();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        return sRtnResult;
    }
    
    
    /**
	*<p>로그인</p>
	*/
    public JSONObject LoginAct(String _user_id, String _pwd)
    {
        String resultUrl = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
        setUrl(resultUrl);
        setType("1");
        // The user id and password are sent exactly as passed in.
        setParam("uid="+_user_id+"&pw="+_pwd);
        JSONObject result = fensazaHttpPostData();
        
        /*********************************************
    	 * LOG
    	 * ******************************************* 
    	 */
    		Map<String, String> map = new HashMap<String, String>();
    		// The log entry is built by hand from the URL and user id only, so the pw parameter
    		// does not appear in the logged request.
    		map.put("request", resultUrl + " uid=" + _user_id);
    		map.put("response", result.toString());
    		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_1", "B2B_PROGRESS_PlayLogOldPlayer", map);
        
        // Returned without checking, so the caller has to read the success field and user data
        // itself.
        return result;
    }
    
    
    /**
	*<p>앱투앱 로그인 사용자 정보 조회</p>
	*/
    public JSONObject LoginAppToAppGetUserInfo(int _idx, String _code )
    {
        String resultUrl = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
        setUrl(resultUrl);
        setType("24");
        // The index goes into etc1 and the code into etc3.
        setParam("etc1=" + String.valueOf(_idx) + "&etc3=" + _code);
        JSONObject result = fensazaHttpPostData();
        
        /*********************************************
    	 * LOG
    	 * ******************************************* 
    	 */
    		Map<String, String> map = new HashMap<String, String>();
    		map.put("request", TotalUrlForLog());
    		map.put("response", result.toString());
    		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_24", "B2B_PROGRESS_PlayLogOldPlayer", map);
        
        return result;
    }
    
    
    
    /**
	*<p>신규 공지 여부 조회</p>
	*/
    public String NoticeNew()
    {

        String sRtnResult = "";
        String userId = loginPreference.getUserId();
        // Credentials are read from the stored preferences, so this request only works after a
        // login has been saved.
        String password = loginPreference.getPassword();
        String resultUrl = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
        setUrl(resultUrl);
        setType("2");
        setParam("uid="+userId+"&pw="+password+"&company_seq=" + AppMain.getCompany_seq() );
        JSONObject result = fensazaHttpPostData();
        
        /*********************************************
    	 * LOG
    	 * ******************************************* 
    	 */
    		Map<String, String> map = new HashMap<String, String>();
    		// As in LoginAct, the logged request is rebuilt without the password; it has only the
    		// user id and company sequence.
    		map.put("request", resultUrl + " uid=" + userId + "&company_seq=" + AppMain.getCompany_seq());
    		map.put("response", result.toString());
    		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_2", "B2B_PROGRESS_PlayLogOldPlayer", map);
        try
        {
            // Returns the IsSuccess value itself, so the caller decides what "YES" or any other
            // value means.
            sRtnResult = result.getString("IsSuccess");
        }
        catch (JSONException ex)
        {
        	ex.printStackTrace();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        return sRtnResult;
    }

    
    /**
	*<p>동영상 정보 조회</p>
	*/
    public JSONObject SelectContentsInfo(int _contract_no, int _contents_seq, String _goods_id)
    {
        String resultUrl = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
        setUrl(resultUrl);
        setType("21");
        // The user id is read from preferences each time, so a change of stored account affects
        // the next call.
        setParam("company_seq=" + AppMain.getCompany_seq() + "&uid=" + loginPreference.getUserId() + "&contract_no=" + String.valueOf(_contract_no) + "&contents_seq=" + String.valueOf(_contents_seq) + "&goods_id=" + _goods_id);
        JSONObject result = fensazaHttpPostData();
        
        /*********************************************
    	 * LOG
    	 * ******************************************* 
    	 */
    		Map<String, String> map = new HashMap<String, String>();
    		map.put("request", TotalUrlForLog());
    		map.put("response", result.toString());
    		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_21", "B2B_PROGRESS_PlayLogOldPlayer", map);
        
        return result;
    }

    
    /**
	*<p>MLC 진도정보 update</p>
	*/
    public JSONObject UpdateProgressInfo(Context _context, int _contract_no, int _contents_seq, String _goods_id, int _view_sec, int _view_sec_mobile, int _last_view_sec, String _14or15 )
    {
        // Uses the passed context for both the base URL and the log, not the field.
        String resultUrl = DomainAddress.getUrlMLC(_context) + "/App/JLog.aspx";
        setUrl(resultUrl);
        // The caller's type string picks the server operation and is also appended to the log
        // label, so "14" gives a label ending in _14.
        setType(_14or15);
        setParam("company_seq=" + AppMain.getCompany_seq() + "&uid=" + loginPreference.getUserId() + "&contract_no=" + String.valueOf(_contract_no) + "&contents_seq=" + String.valueOf(_contents_seq) + "&goods_id=" + _goods_id + "&view_sec=" + String.valueOf(_view_sec) + "&view_sec_mobile=" + String.valueOf(_view_sec_mobile) +"&last_view_sec=" + String.valueOf(_last_view_sec));
        JSONObject result = fensazaHttpPostData();
        
        /*********************************************
    	 * LOG
    	 * ******************************************* 
    	 */
    		Map<String, String> map = new HashMap<String, String>();
    		map.put("request", TotalUrlForLog());
    		map.put("response", result.toString());
    		LogSendManager.sendLog(_context, "_DEBUG_", "OldPlayer진도_"+_14or15, "B2B_PROGRESS_PlayLogOldPlayer", map);
        
        return result;
    }




}
