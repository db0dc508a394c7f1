/*
 * Wraps the player-side requests that read marks, progress, course and content data and save
 * progress for one course frame. Each method first fills the inherited request state through
 * setUrl, setBlPlayer, setType and setParam, and only then calls fensazaHttpPostData, so that
 * set-then-post order must be kept. The URL is the base from DomainAddress.getUrlMoc plus one
 * fixed player page, and the type string picks the server operation. Every response is sent to
 * LogSendManager with its request before it is parsed. Parsing runs only when IsSuccess is "YES";
 * otherwise the caller gets an empty list, a zero or a default data object.
 */
package kr.co.CysaZo.OldPlayer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import fensaza.domain.DomainAddress;
import fensaza.log.LogSendManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fensaza_http_Contents_Cls extends Fensaza_Http_Post_Cls {

	/**
	 * Used only by the Log.d call in StudyContentView.
	 */
	public final String tag = Fensaza_http_Contents_Cls.class.getSimpleName();
	
    /**
     * Supplies the server base URL, the login preferences and the logging target; ProgressUpdate
     * uses its own context argument instead.
     */
    public Context context = null;
    
    public Fensaza_http_Contents_Cls(Context context)
    {
    	this.context = context;
    }
    
    /**
    *<p>미디어 마커 내역 조회</p>
    */
   public ArrayList<MarkData> MarkList(String _course_cd, String _chapter_no, int _frame_no, int _take_course_seq, Activity _activity) 
   {
   	   // Returned empty when the request fails or IsSuccess is not "YES"; if parsing throws
   	   // partway through, the marks added before the bad element stay in the list.
   	   ArrayList<MarkData> markList = new ArrayList<MarkData>();
       String resultUrl = DomainAddress.getUrlMoc(context) + "/Fensaza_Player/Android.aspx";
       setUrl(resultUrl);
       setBlPlayer(true);
       setType("MarkList");
       // Values are joined into the query as given, with the ints turned into text by
       // String.valueOf.
       setParam("course_cd="+_course_cd+"&chapter_no="+_chapter_no+"&frame_no="+String.valueOf(_frame_no)+"&take_course_seq="+String.valueOf(_take_course_seq));
       JSONObject result = fensazaHttpPostData();
	   
	   /*********************************************
		 * LOG
		 * ******************************************* 
		 */
		Map<String, String> map = new HashMap<String, String>();
		// The request and raw response are logged before any parsing, so failed or malformed
		// replies are logged as well.
		map.put("request", TotalUrlForLog());
		map.put("response", result.toString());
		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_MarkList", "B2B_PROGRESS_PlayLogOldPlayer", map);
		
       try
       {
           // A missing IsSuccess key throws a JSONException, which is caught below and leaves the
           // list empty.
           if (result.getString("IsSuccess").equals("YES"))
           {
           	   MarkData markData = null;
           	   JSONArray markArr = result.getJSONArray("List");
           	   // Each element must carry all six keys; the first missing key or wrong type aborts
           	   // the loop and ends the method with the marks read so far.
           	   for(int i = 0; i < markArr.length(); i++ )
           	   {
           		   markData = new MarkData();
           		   JSONObject markJos = markArr.getJSONObject(i);
           		   markData.setMark_no(markJos.getInt("mark_no"));
           		   markData.setMark_nm(markJos.getString("mark_nm"));
           		   markData.setMark_value(markJos.getInt("mark_value"));
           		   markData.setPpt_url(markJos.getString("ppt_url"));
           		   markData.setReal_frame_no(markJos.getInt("real_frame_no"));
           		   markData.setProgress_yn(markJos.getString("progress_yn"));
           		   markList.add(markData);
           	   }
           }
       }
       catch (JSONException ex)
       {
           ex.printStackTrace();
       }
       catch (Exception ex)
       {
           ex.printStackTrace();
       }
       return markList;
   }
   
   /**
   *<p> 진도데이터 저장안됨 동영상 정보 조회</p>
   */
  public int MovProgress(String _course_cd, int _take_course_seq, int _progress_no, int _frame_no) 
  {
      // Stays 0 on any failure, so a caller cannot tell a failed lookup from a last mark number of
      // 0.
      int lastMarkNo = 0;
      String resultUrl = DomainAddress.getUrlMoc(context) + "/Fensaza_Player/Android.aspx";
      setUrl(resultUrl);
      setBlPlayer(true);
      setType("MovProgress");
      setParam("course_cd="+_course_cd+"&take_course_seq="+String.valueOf(_take_course_seq)+"&progress_no="+String.valueOf(_progress_no)+"&frame_no="+String.valueOf(_frame_no));
      JSONObject result = fensazaHttpPostData();
	   
	   /*********************************************
		 * LOG
		 * ******************************************* 
		 */
		Map<String, String> map = new HashMap<String, String>();
		map.put("request", TotalUrlForLog());
		map.put("response", result.toString());
		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_MovProgress", "B2B_PROGRESS_PlayLogOldPlayer", map);
		
      try
      {
          if (result.getString("IsSuccess").equals("YES"))
          {
          	lastMarkNo = result.getInt("last_mark_no");
          }
      }
      catch (JSONException ex)
      {
          ex.printStackTrace();
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
      }
      return lastMarkNo;
  }
  
  /**
  *<p>진도데이터 저장</p>
  */
 public void ProgressUpdate(Context _context, String _user_id, String _course_cd, int _take_course_seq, String _chapter_no, int _progress_no, int _frame_no, int _mark_no, int _study_sec, int _mobile_study_sec) 
 {
     // Uses the passed context rather than the field, so a caller such as ProgressThread can
     // supply the context of its own view.
     String resultUrl = DomainAddress.getUrlMoc(_context) + "/Fensaza_Player/Android.aspx";
     setUrl(resultUrl);
     setBlPlayer(true);
     setType("ProgressUpdate");
     // study_sec and mobile_study_sec are sent as the totals the caller has already worked out;
     // this method adds nothing to them.
     setParam("user_id="+_user_id+"&course_cd="+_course_cd+"&take_course_seq="+String.valueOf(_take_course_seq)+
     		 "&chapter_no="+_chapter_no+"&progress_no="+String.valueOf(_progress_no)+"&frame_no="+String.valueOf(_frame_no)+
     		 "&mark_no="+String.valueOf(_mark_no)+"&study_sec="+String.valueOf(_study_sec)+"&mobile_study_sec="+String.valueOf(_mobile_study_sec));
     // The reply is only logged and never checked, so a failed save is not reported to the caller.
     JSONObject result = fensazaHttpPostData();
	   
	   /*********************************************
		 * LOG
		 * ******************************************* 
		 */
		Map<String, String> map = new HashMap<String, String>();
		map.put("request", TotalUrlForLog());
		map.put("response", result.toString());
		LogSendManager.sendLog(_context, "_DEBUG_", "OldPlayer진도_ProgressUpdate", "B2B_PROGRESS_PlayLogOldPlayer", map);
     
 }
 
 /**
  *<p>과정정보 조회</p>
  */
 public CourseData SelectCourseInfo(String _course_cd, int _take_course_seq) 
 {
	 // Returned with its default values unless the reply has IsSuccess "YES" and both course keys.
	 CourseData courseData = new CourseData();
     String resultUrl = DomainAddress.getUrlMoc(context) + "/Fensaza_Player/Android.aspx";
     setUrl(resultUrl);
     setBlPlayer(true);
     setType("SelectCourseInfo");
     setParam("course_cd="+_course_cd+"&take_course_seq="+String.valueOf(_take_course_seq));
     JSONObject result = fensazaHttpPostData();
 	
 	 /*********************************************
	 * LOG
	 * ******************************************* 
	 */
		Map<String, String> map = new HashMap<String, String>();
		map.put("request", TotalUrlForLog());
		map.put("response", result.toString());
		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_SelectCourseInfo", "B2B_PROGRESS_PlayLogOldPlayer", map);
     
     try
     {
         if (result.getString("IsSuccess").equals("YES"))
         {
        	 courseData.setReviewEndDate(result.getString("review_end_date"));
        	 courseData.setCourseType(result.getInt("course_type"));
         }
     }
     catch (JSONException ex)
     {
         ex.printStackTrace();
     }
     catch (Exception ex)
     {
         ex.printStackTrace();
     }
     return courseData;
 }
 
 
 /**
  *<p>진도정보 조회</p>
  */
 public ProgressData SelectProgressInfo(String _course_cd, String _chapter_no, int _frame_no, int _take_course_seq) 
 {
	 ProgressData progressData = new ProgressData();
	 CourseData courseData = new CourseData();
     // The user id comes from the stored login preferences, not from a parameter, so it is
     // whatever account was saved last.
     String userId = new LoginPreference(context).getUserId();
     String resultUrl = DomainAddress.getUrlMoc(context) + "/Fensaza_Player/Android.aspx";
     setUrl(resultUrl);
     setBlPlayer(true);
     setType("SelectProgressInfo");
     setParam("user_id="+userId+"&course_cd="+_course_cd+"&chapter_no="+_chapter_no+"&frame_no="+String.valueOf(_frame_no)+"&take_course_seq="+String.valueOf(_take_course_seq));
     JSONObject result = fensazaHttpPostData();
	   
	 /*********************************************
	 * LOG
	 * ******************************************* 
	 */
		Map<String, String> map = new HashMap<String, String>();
		map.put("request", TotalUrlForLog());
		map.put("response", result.toString());
		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_SelectProgressInfo", "B2B_PROGRESS_PlayLogOldPlayer", map);
      
      try
      {
          if (result.getString("IsSuccess").equals("YES"))
          {
         	 courseData.setReviewEndDate(result.getString("review_end_date"));
        	 courseData.setCourseType(result.getInt("course_type"));
        	 // The course data is attached only on success; otherwise the ProgressData keeps the
        	 // empty CourseData built by its own constructor.
        	 progressData.set_CourseData(courseData);
        	 // Fields are set one by one, so if a later key such as study_sec is missing, the
        	 // earlier ones (progress number, last mark) are already filled when the exception is
        	 // caught.
        	 progressData.setProgressNo(result.getInt("progress_no"));
        	 progressData.setLastMarkNo(result.getInt("last_mark_no"));
        	 // Only the exact string "Y" gives true; "N", "y" or any other value gives false.
        	 if("Y".equals(result.getString("list_mov_yn")))
        	 {
        		 progressData.setBlListMov(true);
        	 }
        	 else
        	 {
        		 progressData.setBlListMov(false);
        	 }
        	 if("Y".equals(result.getString("progress_restriction_yn")))
        	 {
        		 progressData.setBlProgressRestrict(true);
        	 }
        	 else
        	 {
        		 progressData.setBlProgressRestrict(false);
        	 }
        	 
        	 progressData.setStudySec(result.getInt("study_sec"));
        	 progressData.setMobileStudySec(result.getInt("mobile_study_sec"));
          }
      }
      catch (JSONException ex)
      {
          ex.printStackTrace();
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
      }
      return progressData;
 }

 
 /**
 *<p>PPT 이미지 조회</p>
 */
 public ContentsData StudyContentView(String _course_cd, String _chapter_no, int _contents_no) 
 {
 	ContentsData contentsData = new ContentsData();
 	String resultUrl = DomainAddress.getUrlMoc(context) + "/Fensaza_Player/Android.aspx";
 	setUrl(resultUrl);
 	setBlPlayer(true);
 	// The server type is "ContentDetailView" even though the method is named StudyContentView.
 	setType("ContentDetailView");
 	setParam("course_cd="+_course_cd+"&chapter_no="+_chapter_no+"&contents_no="+String.valueOf(_contents_no));
 	JSONObject result = fensazaHttpPostData();
 	Log.d(tag, "result :: "+result);
 	
 	/*********************************************
	 * LOG
	 * ******************************************* 
	 */
		Map<String, String> map = new HashMap<String, String>();
		map.put("request", TotalUrlForLog());
		map.put("response", result.toString());
		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_ContentDetailView", "B2B_PROGRESS_PlayLogOldPlayer", map);
 	
 	try
 	{
 		if (result.getString("IsSuccess").equals("YES"))
 		{
 			// Only contents_url is read; the other fields of ContentsData keep their defaults.
 			contentsData.setContents_url(result.getString("contents_url"));
 		}
 	}
 	catch (JSONException ex)
 	{
 		ex.printStackTrace();
 	}
 	catch (Exception ex)
 	{
 		ex.printStackTrace();
 	}
 	return contentsData;
 }
 
 
 /**
 *<p>동영상 URL 조회</p>
 */
 public ContentsData StudyFrameView(String _course_cd, String _chapter_no, int _frame_no) 
 {
  	ContentsData contentsData = new ContentsData();
  	String resultUrl = DomainAddress.getUrlMoc(context) + "/Fensaza_Player/Android.aspx";
  	setUrl(resultUrl);
  	setBlPlayer(true);
  	// The server type is "FrameDetailView", while the method is named StudyFrameView.
  	setType("FrameDetailView");
  	setParam("course_cd="+_course_cd+"&chapter_no="+_chapter_no+"&frame_no="+String.valueOf(_frame_no));
  	JSONObject result = fensazaHttpPostData();

    /*********************************************
	 * LOG
	 * ******************************************* 
	 */
		Map<String, String> map = new HashMap<String, String>();
		map.put("request", TotalUrlForLog());
		map.put("response", result.toString());
		LogSendManager.sendLog(context, "_DEBUG_", "OldPlayer진도_FrameDetailView", "B2B_PROGRESS_PlayLogOldPlayer", map);
  	
  	try
  	{
  		if (result.getString("IsSuccess").equals("YES"))
  		{
  			// The reply uses the same contents_url key as StudyContentView, but here it is stored
  			// as the mobile movie URL.
  			contentsData.setMobile_mov_url(result.getString("contents_url"));
  		}
  	}
  	catch (JSONException ex)
  	{
  		ex.printStackTrace();
  	}
  	catch (Exception ex)
  	{
  		ex.printStackTrace();
  	}
  	return contentsData;
 }
}
