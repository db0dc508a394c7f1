/*
 * Runs SQL text sent from the web page against a local database and reports the result back as a
 * Message. Each JSON request is wrapped in a DatabaseJob and handed to the base manager's addJob.
 * Its run() reads "command" and "param", opens a SqlSession with this manager's name and key, and
 * picks the insert, update, delete, select or version branch from the lowercased command. The
 * outcome is posted through sendMessage, with what set to 1 only when a branch set success.
 */
package kr.co.CysaZo.hybridBridge.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.CysaZo.hybridBridge.manager.db.SqlSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * get data, result from db. js generate query
 *
 */
public class DatabaseManager extends BaseManager {

	/**
	 * Passed with databaseKey to SqlSession.openSession on every job, so changing either affects
	 * all later jobs.
	 */
	public String databaseName;
	public String databaseKey;

	public DatabaseManager(Context context, WebView webView, String databaseName, String databaseKey) {
		super(context, webView);
		this.databaseName = databaseName;
		this.databaseKey = databaseKey;
	}

	/**
	 * Static accessors let the inner job reach the outer fields through DatabaseManager.this.
	 */
	public static String getDatabaseName(DatabaseManager dabaseManager) {
		return dabaseManager.databaseName;
	}
	
	public static String getDatabaseKey(DatabaseManager dabaseManager){
		return dabaseManager.databaseKey;
	}
	
	@Override
	public void addJob(JSONObject json) {
		super.addJob(new DatabaseJob(json));
	}
	
	public class DatabaseJob implements Runnable {
		public JSONObject request;
		public String callbackName;
		public final String TAG = DatabaseJob.class.getSimpleName();
		
		public DatabaseJob(JSONObject request){
			this.request = request;
		}
		@Override
		public void run() {
			// Stays 0 unless a branch finishes, and 0 becomes what = -1 in the callback.
			int success = 0;
			
			String response = "";
			Exception exception = null;

			String command = "";
			// Every parameter value is read with getString, so {"id":3} arrives here as "3".
			HashMap<String, String> param = new HashMap<String, String>();
			try {
				callbackName = request.getString("successCallbackName");
				Log.d(TAG, "START JOB : " + callbackName);
				Log.d(TAG, "job : " + request.toString());
				
				command = request.getString("command");
				JSONObject paramJson = request.getJSONObject("param");
				Iterator<String> paramIter = paramJson.keys();
				String key = null;
				while(paramIter.hasNext()){
					key = paramIter.next();
					param.put(key, paramJson.getString(key));
				}
			} catch (JSONException e) {
				exception = e;
				e.printStackTrace();
			}

			if(!TextUtils.isEmpty(command)){
				
				try {
					SqlSession sqlSession = SqlSession.openSession(getContext(), getDatabaseName(DatabaseManager.this), getDatabaseKey(DatabaseManager.this));
					// Matching uses substrings of the trimmed, lowercased command, and insert is
					// tested before update and delete, so "UPDATE t SET note='insert'" takes the
					// insert branch.
					String qcmd = command.trim().toLowerCase();
					boolean isSelect = qcmd.startsWith("select");
					if(!isSelect && qcmd.contains("insert")){
						try{
							int updateRow = sqlSession.insert(command, param);
							// Insert needs at least one row to count as success, while update and
							// delete accept 0 rows and fail only on a negative count.
							if(updateRow > 0){
								response = "insert success " + updateRow;
								success = 1;
								// Commit happens only on the success path, and the finally block
								// closes the session either way.
								sqlSession.commit();
							}else{
								response = "insert fail " + command;
							}
						} finally {
							sqlSession.close();
						}
					}else if(!isSelect && qcmd.contains("update")){
						try {
							int updateRow = sqlSession.update(command, param);
							if(updateRow < 0){
								response = "update fail " + command;
							}else{
								response = "update success " + updateRow + " rows";
								success = 1;
								sqlSession.commit();
							}
						} finally {
							sqlSession.close();
						}
					}else if(!isSelect && qcmd.contains("delete")){
						try{
							int deleteRow = sqlSession.delete(command, param);
							if(deleteRow < 0){
								response = "delete fail " + command;
							}else {
								response = "delete success " + deleteRow + " rows";
								success = 1;
								sqlSession.commit();
							}
						} finally {
							sqlSession.close();
						}
						
					}else if(qcmd.contains("select")){
						try {
							ArrayList<HashMap<String, String>> list = sqlSession.selectList(command, param);
							JSONArray jsonArray = new JSONArray();
							// Each row map becomes one JSON object, so two rows give [{...},{...}]
							// and no rows give "[]".
							for(HashMap<String, String> obj : list){
								JSONObject row = new JSONObject();
								for(Map.Entry<String, String> entry : obj.entrySet()){
									String key = entry.getKey();
									String value = entry.getValue();
									row.put(key,value);
								}
								jsonArray.put(row);
							}
							response = jsonArray.toString();
							success = 1;
							sqlSession.commit();
						} finally {
							sqlSession.close();
						}
						
					}else if(qcmd.contains("version")){
						response = sqlSession.version();
						success = 1;
						sqlSession.close();
					}
				} catch (Exception e) {
					// Session or SQL errors are only printed; response stays "" and success 0, and
					// no exception is added to the bundle.
					e.printStackTrace();
				} 
			}
			
			Message callback = new Message();
			callback.what = success == 0 ? -1 : 1;
			Bundle b = new Bundle();
			// The same three bundle keys are used by every manager job in these files.
			b.putString("key_json_request", request.toString());
			b.putString("key_response", response);
			if(exception != null){
				b.putSerializable("key_error_exception", exception);
			}
			callback.setData(b);
			Log.d(TAG, "callback : " + callback);
			Log.d(TAG, "END JOB : " + callbackName);
			DatabaseManager.this.sendMessage(callback);
		}
	}
}
