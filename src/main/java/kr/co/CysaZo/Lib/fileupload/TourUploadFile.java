/*
 * Runs a chained upload of an AttachFileInfo video, with each step started from the previous
 * step's callback. uploadMovie asks baseHost for conversion and file identifiers, requestToken
 * fetches a client-credentials token from tokenUrl, uploadTranscoding sends the file through
 * HNApiCallMgr to transcodingUrl, and reportTranscodingComplete tells baseHost the result. The
 * state field records the step in progress, and paused stops a callback from starting the next
 * step; resumeUpload uses state to restart from there. Results reach the caller only through
 * UploadDoneListener, and the cookie, clientAuth and returned identifiers are fields shared by all
 * steps.
 */
package kr.co.CysaZo.Lib.fileupload;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import fensaza.domain.DomainAddress;
import fensaza.log.LogSendManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.CysaZo.R;
import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.mlccustom.company.DomainCustom;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TourUploadFile {

	public interface UploadDoneListener {
		void onUploadDone (final JSONObject jsonObject);

		void onUploadFail (final int code, final String message);

		void onUploadCancel ();
	}

	/**
	 * Failure code given to onUploadFail when uploadMovie rejects a file of 1 GB or more;
	 * CODE_ERROR covers every other failure.
	 */
	public static int CODE_BIG_SIZE = 40;
	public static int CODE_ERROR = -1;

	public Context context;
	public AttachFileInfo attachFile;
	public LoginPreference loginPreference;
	public String cookie;
	public String clientAuth;
	public String apiHost;
	public String tokenUrl;
	public String transcodingUrl;
	public UploadDoneListener doneListener;
	public HNProgressListener progressListener;
	public String baseHost = "https://projectdev.vendor.example";
	public Uri originalUri;
	public boolean paused = false;

	public int conversionSeq;
	public UploadState state;
	public int fileSeq;
	public String fileGuid;

	public TourUploadFile (Context context, AttachFileInfo attachFile) {
		this.context = context;
		this.attachFile = attachFile;

		loginPreference = new LoginPreference(context);
		// Picks the API, token and transcoding endpoints once, from the saved login domain
		// setting.
		configureHosts(loginPreference.getChangeDomain(), loginPreference.getCompanySeq());
	}

	public void cancelUpload () {
		// Cancels every call held by the HNApiCallMgr instance for the application context, not
		// only this upload's calls.
		HNApiCallMgr.getInstance(context.getApplicationContext()).apiCancelAll();
		if (doneListener != null)
			doneListener.onUploadCancel();
	}

	public final void reportTranscodingComplete (final String conversionSeq, final String transcodingId, final String transcodingState) {
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("conversionSeq", conversionSeq);
		// The success flag is always sent as "Y"; the transcoding id and state come from the
		// upload response.
		paramMap.put("successFlag", "Y");
		paramMap.put("transcodingId", transcodingId);
		paramMap.put("transcodingState", transcodingState);
		Call call = new Call(baseHost + "/AWS/TransCoding_UploadComplete");
		call.setMethod("POST").setRequestType("application/x-www-form-urlencoded").setCookies(cookie).setParamMap(paramMap).call(new Callback() {
			@Override
			public void onResponse (Call call, int status, Response response) {
				if (response instanceof JsonResponse) {
					HashMap<String, String> logParameters = new HashMap<>();
					LogSendManager.sendLog(context, "_DEBUG_", "업로드_완료", "SAM_UPLOAD_TranscodingAws", call, response, logParameters);

					JsonResponse jsonResponse = (JsonResponse) response;
					// A code of 0 means the server accepted the report, and the JSON handed to
					// onUploadDone merges the identifiers from uploadMovie with the transcoding
					// results.
					if (jsonResponse.getInt("code") == 0) {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("file_seq", fileSeq);
							jsonObject.put("file_guid", fileGuid);
							jsonObject.put("conversionSeq", conversionSeq);
							jsonObject.put("transcodingId", transcodingId);
							jsonObject.put("transcodingState", transcodingState);
							jsonObject.put("originalFileName", attachFile.getFileName());
							jsonObject.put("inputFileSize", String.valueOf(attachFile.getFileSize()));

							if (doneListener != null)
								doneListener.onUploadDone(jsonObject);
							// Every outcome of the report clears state, so resumeUpload does
							// nothing afterwards.
							state = null;

						} catch (JSONException e) {
							e.printStackTrace();
							if (doneListener != null)
								doneListener.onUploadDone(null);
							state = null;
						}
					} else {
						Toast.makeText(context, jsonResponse.getString("msg"), Toast.LENGTH_SHORT).show();
						if (doneListener != null)
							doneListener.onUploadFail(CODE_ERROR, response.toString());
						state = null;
					}
				} else {
					if (doneListener != null)
						doneListener.onUploadFail(CODE_ERROR, response.toString());
					state = null;
				}
			}
		});
	}

	public final Map<String, String> getQueryParams () {
		Map<String, String> queryParams = new HashMap<>();

		if (originalUri == null)
			return queryParams;

		// Copies the original Uri's query parameters, except keys beginning with "type",
		// "fileType" or "callback". For example ?a=1&typeX=2&callbackId=3 yields {a=1}, and a null
		// originalUri yields an empty map.
		Set<String> set = originalUri.getQueryParameterNames();
		List<String> queryParamKeys = new ArrayList<>(set);

		for (String key : queryParamKeys) {
			String value = originalUri.getQueryParameter(key);
			if (!key.startsWith("type") && !key.startsWith("fileType") && !key.startsWith("callback"))
				queryParams.put(key, value);
		}

		return queryParams;
	}

	public void pauseUpload () {
		// Only the file transfer can be paused at the network layer; in other steps the paused
		// flag makes the pending callback stop before the next request.
		if (state == UploadState.TRANS_UPLOAD_MOVIE)
			HNApiCallMgr.getInstance(context.getApplicationContext()).pause();

		paused = true;
	}

	public final void configureHosts (boolean useCustomDomain, int companySeq) {
		if (!useCustomDomain) {
			apiHost = "https://api.prod.vendor.example";
			tokenUrl = "https://api.prod.vendor.example/uaa/oauth/token";
			transcodingUrl = "https://api.prod.vendor.example/media/v1/transcoding";

		} else {
			// Custom domains take all three endpoints from the DomainCustom entry for the company
			// sequence.
			DomainCustom companyCustom = DomainCustom.valueOf(companySeq);
			apiHost = companyCustom.getAwsHostUrl();
			tokenUrl = companyCustom.getAwsGetToken();
			transcodingUrl = companyCustom.getAwsTransCodingUrl();

		}
	}

	public final void uploadTranscoding (final String tokenValue) {
		state = UploadState.TRANS_UPLOAD_MOVIE;
		Map<String, Object> parameters = new HashMap<>();
		// The conversion number from uploadMovie is sent as requestSiteCode, so uploadMovie must
		// have succeeded first.
		parameters.put("requestSiteCode", String.valueOf(conversionSeq));
		HNApiCallMgr api = HNApiCallMgr.getInstance(context.getApplicationContext());
		api.setHostUrl(transcodingUrl);
		api.setCookie(cookie);
		api.setProgressListener(progressListener);

		final HashMap<String, String> logParameters = new HashMap<>();
		logParameters.put("host", transcodingUrl);
		logParameters.put("file", attachFile.getFileAbsolutePath());

		// The host and path are passed separately; removing apiHost from transcodingUrl leaves
		// only the path when the URL starts with that host.
		api.reqFileUploadTranscodingToHeaven(apiHost, transcodingUrl.replace(apiHost, ""),
				attachFile.getFileAbsolutePath(), tokenValue, parameters,
				new HNCallback() {
					@Override
					public void executeFail (HashMap<String, Object> map) {
						// Prefers the "error" entry, falls back to "exception", and otherwise
						// reports an empty message.
						String errorMessage = "";
						if (map.containsKey("error"))
							errorMessage = map.get("error").toString();
						else if (map.containsKey("exception"))
							errorMessage = map.get("exception").toString();

						logParameters.put("ErrorMessage", errorMessage);
						LogSendManager.sendLog
								(context, "_WARN_", "트랜스업로드_실패",
										"B2B_API_WarnTransUploadFailed", logParameters
								);

						if (doneListener != null)
							doneListener.onUploadFail(CODE_ERROR, errorMessage);
						state = null;
					}

					@Override
					public void executeSuccess (HashMap<String, Object> map) {
						String result = (String) map.get("result");
						Map<String, String> logParameters = new HashMap<>();
						logParameters.put("result", result);
						logParameters.put("conversionSeq", String.valueOf(conversionSeq));
						LogSendManager.sendLog(context, "_DEBUG_", "트랜스업로드_성공", "SAM_UPLOAD_TranscodingAws", logParameters);

						try {
							JSONObject jsonObject = new JSONObject(result);
							state = UploadState.TRANS_UPLOAD_COMPLETE;
							// The report runs asynchronously, and state is cleared right after it
							// is sent; a result without transcodingId or transcodingState fails
							// the upload with the raw result.
							reportTranscodingComplete(String.valueOf(conversionSeq), jsonObject.getString("transcodingId"), jsonObject.getString("transcodingState"));

						} catch (JSONException e) {
							e.printStackTrace();
							if (doneListener != null)
								doneListener.onUploadFail(CODE_ERROR, result);
						}
						state = null;
					}
				}
		);
	}

	public void resumeUpload () {
		// The flag is cleared before the switch, so steps restarted here are not skipped again.
		paused = false;
		if (state == null)
			return;
		switch (state) {
			// No action for these states.
			case TRANS_GET_CLIENT_ID:
				break;
			case TRANS_GET_SEQ:
				HNApiCallMgr.getInstance(context.getApplicationContext()).resume();
				break;
			case TRANS_GET_TOKEN:
				// A token response that arrived while paused was dropped, so a new token is
				// requested.
				requestToken();
				break;
			case TRANS_UPLOAD_MOVIE:
				HNApiCallMgr.getInstance(context.getApplicationContext()).resume();
				break;
			case TRANS_UPLOAD_THUMBNAIL:
				break;
			case UPLOAD_FILE:
				HNApiCallMgr.getInstance(context.getApplicationContext()).resume();
				break;
		}
	}

	public final void requestToken () {
		state = UploadState.TRANS_GET_TOKEN;
		Map<String, String> paramMap = new HashMap<>();
		// Standard OAuth client-credentials form fields; clientAuth must already be set by
		// uploadMovie for the Basic header.
		paramMap.put("scope", "server");
		paramMap.put("grant_type", "client_credentials");

		Call authCall = new Call(tokenUrl);
		authCall.addHeaderValue("authorization", "Basic " + clientAuth).addHeaderValue("cache-control", "no-cache")
				.setRequestType("application/x-www-form-urlencoded")
				.setMethod("POST")
				.setParamMap(paramMap)
				.call(new Callback() {
					@Override
					public void onResponse (Call call, int status, Response response) {
						if (response instanceof JsonResponse) {
							// When paused the token is discarded and state stays TRANS_GET_TOKEN,
							// which lets resumeUpload ask for a new one.
							if (!paused) {
								JsonResponse jsonResponse = (JsonResponse) response;
								String tokenValue = jsonResponse.getString("access_token");
								uploadTranscoding(tokenValue);
							}
						} else {
							// The debug toast appears only when not on the real server; the
							// failure callback fires either way.
							if (!DomainAddress.isRealServer()) {
								Toast.makeText(context, "토큰발급실패", Toast.LENGTH_SHORT).show();
							}
							if (doneListener != null)
								doneListener.onUploadFail(CODE_ERROR, response.toString());
						}
					}
				});
	}

	public void setBaseHost (String baseHost) {
		this.baseHost = baseHost;
	}

	public void setOriginalUri (Uri originalUri) {
		this.originalUri = originalUri;
	}

	/**
	 * Stores the progress listener that uploadTranscoding passes to HNApiCallMgr, so it must be
	 * set before the transfer starts.
	 */
	public void setUploadDoneListener (HNProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void uploadMovie (String clientAuth, String source, UploadDoneListener doneListener) {
		// 1073741824 is 1024^3. Without a done listener the rejection is shown only as a toast.
		state = UploadState.TRANS_GET_SEQ;
		this.clientAuth = clientAuth;
		this.doneListener = doneListener;

		// 1 GB
		if (attachFile.getFileSize() >= 1073741824L) {
			if (doneListener != null)
				doneListener.onUploadFail(CODE_BIG_SIZE, context.getString(R.string.tour_error_big_file));
			else
				Toast.makeText(context, R.string.tour_error_big_file, Toast.LENGTH_SHORT).show();
			return;
		}

		// The cookie read here is reused by the token-free requests that follow, including the
		// completion report.
		cookie = new LoginPreference(context).getCookie();
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("source", source);
		paramMap.put("orgFileName", new File(attachFile.getFileAbsolutePath()).getName());
		// Added last, so a query parameter named "source" or "orgFileName" replaces the value set
		// above.
		paramMap.putAll(getQueryParams());

		Call call = new Call(baseHost + "/AWS/TransactUploadNumber").setMethod("POST").setCookies(cookie).setParamMap(paramMap)
				.setRequestType("application/x-www-form-urlencoded");
		call.call(new Callback() {
			@Override
			public void onResponse (Call call, int status, Response response) {
				if (response instanceof JsonResponse) {
					JsonResponse jsonResponse = (JsonResponse) response;
					int resultCode = jsonResponse.getInt("code");
					// A code of 0 returns the identifiers needed by later steps, and state moves
					// to TRANS_GET_TOKEN even when paused so that resumeUpload can continue.
					if (resultCode == 0) {
						conversionSeq = jsonResponse.getInt("conversion_seq");
						fileSeq = jsonResponse.getInt("file_seq");
						fileGuid = jsonResponse.getString("file_guid");
						state = UploadState.TRANS_GET_TOKEN;
						if (!paused)
							requestToken();

					} else {
						Toast.makeText(context, jsonResponse.getString("msg"), Toast.LENGTH_SHORT).show();
						if (doneListener != null)
							doneListener.onUploadFail(CODE_ERROR, response.toString());
					}
				} else {
					if (!DomainAddress.isRealServer()) {
						Toast.makeText(context, "file_key 가져오기 실패", Toast.LENGTH_SHORT).show();
					}
					if (doneListener != null)
						doneListener.onUploadFail(CODE_ERROR, response.toString());
				}
			}
		});
	}
}
