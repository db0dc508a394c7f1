/*
 * Uploads locally stored, not-yet-synced play logs of three kinds (course, imagine and SAM
 * imagine) to the API server, and optionally reports course completion afterwards. A caller gets
 * the shared instance through get and calls syncOnline, syncImagine, syncSamImagine or syncAll;
 * each starts an AsyncTask that reads unsynced rows from SQLiteManager on a background thread and
 * sends them ten at a time through the matching send*PlayLogs method. Each send method POSTs one
 * batch, marks the rows synced or bumps their retry counts in the database, and always reports the
 * outcome through LogSendManager once a response arrives. Per-kind running and pending flags keep
 * one task of each kind active: a request made while one runs is queued and replayed when it
 * finishes. When a task finishes it dismisses the shared progress dialog, shows a toast and sends
 * a broadcast.
 */
package fensaza.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.PlayLogSamImagineModel;
import fensaza.log.LogSendManager;
import fensaza.net.Network;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.CallTask;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the sync state; its flags and dialog are shared by every task it
 * launches, so use the instance from get rather than constructing another.
 */
public class SyncUtility {
    public static final String PROGRESS_SYNC_COURSE_COMPLETED = "ProgressSyncCourseCompleted";
    public static final String PROGRESS_SYNC_IMAGINE_COMPLETED = "ProgressSyncImagineCompleted";
    public static final String PROGRESS_SYNC_SAM_IMAGINE_COMPLETED = "ProgressSyncSamImagineCompleted";
    public static final String INTNETKEY_TAKE_COURSE_INFO = "take_course_info";
    /**
     * Read and connect timeout handed to every batch POST, 30 * 1000 = 30000 ms.
     */
    public static int timeoutMillis = 30 * 1000;
    /**
     * Set once by get and then reused for the life of the process.
     */
    public static SyncUtility instance;
    /**
     * Set in each task's onPreExecute and cleared in its onPostExecute, both on the UI thread, so
     * a kind counts as running from just before its background work starts until its result has
     * been handled.
     */
    public boolean courseRunning = false;
    public boolean imagineRunning = false;
    public boolean samRunning = false;
    /**
     * Set when a sync of that kind is requested while one is running; the running task's
     * onPostExecute clears it and starts one more sync instead of broadcasting completion.
     */
    public boolean coursePending = false;
    public boolean imaginePending = false;
    public boolean samPending = false;
    public PlayerPreference playerPreference;
    public LoginPreference loginPreference;
    public SQLiteManager database;
    public Context context;
    public Network network;
    /**
     * One dialog serves all three task kinds; showProgressDialog reuses it while it is showing
     * instead of opening another.
     */
    public ProgressDialog progressDialog;
    /**
     * Optional toast texts; when null or empty the tasks fall back to their built-in messages.
     */
    public String successMessage;
    public String failureMessage;

    /**
     * The helpers built here keep the context passed at construction; a later setContext changes
     * only the context field.
     */
    public SyncUtility(Context context) {
        this.context = context;
        this.database = new SQLiteManager(context);
        this.network = new Network(context);
        this.playerPreference = new PlayerPreference(context);
        this.loginPreference = new LoginPreference(context);
    }

    /**
     * Synchronized so that two threads cannot both create the instance. The first caller's context
     * builds the database, network and preference helpers; later calls only swap the context used
     * for dialogs, toasts and broadcasts.
     */
    public static synchronized SyncUtility get(Context context) {
        if (instance == null) {
            instance = new SyncUtility(context);
        } else {
            instance.setContext(context);
        }

        return instance;
    }

    /**
     * Needs context to be an Activity that is still alive, which is why the tasks check
     * isFinishing before calling it. A dialog that is already showing is left alone, so
     * overlapping tasks share one dialog.
     */
    public final void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("학습 데이터를 전송중입니다.\n잠시만 기다려 주세요");
            progressDialog.setIndeterminate(true);
            // The user cannot close it with Back; only dismissProgressDialog closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Returns a new list holding the elements from startIndex through endIndex inclusive; for
     * example copyRange(list, 20, 22) returns three elements. Any index outside the list throws
     * IndexOutOfBoundsException.
     */
    @SuppressWarnings("rawtypes")
    public final List copyRange(final List list, int startIndex, int endIndex) {
        List resultList = new ArrayList<>();

        // The bound is endIndex + 1 because the end index is included.
        for (int i = startIndex; i < endIndex + 1; i++) {
            resultList.add(list.get(i));
        }
        return resultList;
    }

    /**
     * Sends one batch of course play logs and returns true only when the server answers with
     * result code 1, or when there is nothing to send. An exception anywhere in the try block,
     * including JSON parsing of the reply, is caught and makes the method return false rather than
     * throw.
     */
    public final boolean sendCoursePlayLogs(List<PlayLogCourseModel> playLogs) {
        boolean result = false;
        Call call = null;
        Response response = null;
        Exception ex = null;
        HashMap<String, String> errorRecord = new HashMap<String, String>();
        try {
            // Runs before the empty check, so it is called even when the batch is empty.
            database.SetInvalidCourseIPAddress();
            // An empty batch counts as success. errorRecord is still empty here, so the finally
            // block sends no log.
            if (playLogs == null || playLogs.isEmpty()) {
                result = true;
                return result;
            }
            JSONArray array = new JSONArray();

            for (PlayLogCourseModel playLogCourseModel : playLogs) {
                JSONObject object = playLogCourseModel.getJsonValue();
                array.put(object);
            }

            String url = String.format("%s/api/Sync/PlaylogCourse", DomainAddress.getUrlApi(context));

            Map<String, String> parameters = new HashMap<String, String>();
            // The whole batch travels as one form field "d" holding the JSON array text.
            parameters.put("d", array.toString());

            call = new Call(url).setMethod("POST")
                    .setRequestType("application/x-www-form-urlencoded")
                    .setTimeout(timeoutMillis)
                    .setParamMap(parameters);

            // Blocks until the server answers or the timeout ends, which is why the send methods
            // are only called from doInBackground.
            response = new CallTask().connect(call);

            // Putting an entry here is what makes the finally block send a log, so any failure
            // before this line ends without a log.
            errorRecord.put("errorCode", String.valueOf(response.getResponseCode()));
            if (response != null && response instanceof ErrorResponse) {
                ((ErrorResponse) response).getException();
            } else {
                JSONObject response_object = new JSONObject(response.toString());
                // getInt throws JSONException when "r" is missing; the catch turns that into a
                // false result.
                int resultCode = response_object.getInt("r");
                if (resultCode == 1) {
                    JSONArray resultsArray = response_object.getJSONArray("d");
                    // Per-row results from "d" are used only when the array is non-empty and its
                    // text has no "null". Otherwise every log in the batch is marked synced as a
                    // whole.
                    if (resultsArray != null && !resultsArray.toString().contains("null") && resultsArray.length() > 0)
                        database.SetPlayLogCourseSynced(resultsArray, playLogs);
                    else
                        database.SetPlayLogCourseSynced(playLogs);
                    // only a success result code counts as sent
                    result = true;
                } else {
                    // A parseable reply with a result code other than 1 bumps the stored retry
                    // count of each log in the batch.
                    if (response != null && response instanceof JsonResponse) {
                        database.updateCountPlayLogCourse(playLogs);
                        hasExceededSyncCount(array);
                    }
                }
            }
        }
        catch (Exception e) {
            // Kept so that the finally block can attach the exception to the warning log.
            ex = e;
            e.printStackTrace();
        } finally {
            // Three outcomes are logged: success as debug, failure with an exception as an error
            // log, and failure without one as a debug log. This runs after the early return too,
            // but the map is empty then.
            if (!errorRecord.isEmpty()) {
                if (result) {
                    LogSendManager.sendLog(context, "_DEBUG_", "정형학습_진도", "B2B_PROGRESS_PlayLogCourse", call, response, errorRecord);
                } else {
                    if (ex != null) {
                        LogSendManager.sendErrorLog(context, "_WARN_", "정형학습진도(실패)", "B2B_PROGRESS_WarnPlayLogCourse", ex, call, response, errorRecord);
                    } else {
                        LogSendManager.sendLog(context, "_DEBUG_", "정형학습진도(실패)", "B2B_PROGRESS_WarnPlayLogCourse", call, response, errorRecord);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same flow as sendCoursePlayLogs for imagine logs: POST to the PlaylogImagine endpoint, mark
     * rows synced on result code 1, bump retry counts on other JSON replies, and log the outcome.
     */
    public final boolean sendImaginePlayLogs(List<PlayLogImagineModel> playLogs) {
        boolean result = false;
        Call call = null;
        Response response = null;
        Exception ex = null;
        HashMap<String, String> errorRecord = new HashMap<String, String>();
        try {
            // Called before the empty check, so it runs even when the batch is empty.
            database.SetInvalidImagineIPAddress();
            if (playLogs == null || playLogs.isEmpty()) {
                result = true;
                return result;
            }
            JSONArray array = new JSONArray();

            for (PlayLogImagineModel playLogImagineModel : playLogs) {
                JSONObject object = playLogImagineModel.getJsonValue();
                array.put(object);
            }

            String url = String.format("%s/api/Sync/PlaylogImagine", DomainAddress.getUrlApi(context));

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("d", array.toString());

            call = new Call(url).setMethod("POST")
                    .setRequestType("application/x-www-form-urlencoded")
                    .setTimeout(timeoutMillis)
                    .setParamMap(parameters);

            // Blocking call; only reached from ImagineSyncTask.doInBackground.
            response = new CallTask().connect(call);

            errorRecord.put("errorCode", String.valueOf(response.getResponseCode()));
            if (response instanceof ErrorResponse) {
                ((ErrorResponse) response).getException();
            } else {
                JSONObject response_object = new JSONObject(response.toString());
                int resultCode = response_object.getInt("r");
                // As with course logs, only result code 1 makes the batch count as sent.
                if (resultCode == 1) {
                    JSONArray resultsArray = response_object.getJSONArray("d");
                    if (resultsArray != null && !resultsArray.toString().contains("null") && resultsArray.length() > 0)
                        database.SetPlayLogImagineSynced(resultsArray, playLogs);
                    else
                        database.SetPlayLogImagineSynced(playLogs);
                    // only a success result code counts as sent
                    result = true;
                } else {
                    if (response instanceof JsonResponse) {
                        database.updateCountPlayLogImagine(playLogs);
                        hasExceededSyncCount(array);
                    }
                }
            }
        }
        catch (Exception e) {
            ex = e;
            e.printStackTrace();
        } finally {
            if (!errorRecord.isEmpty()) {
                if (result) {
                    LogSendManager.sendLog(context, "_DEBUG_", "비정형학습_진도", "B2B_PROGRESS_PlayLogImagine", call, response, errorRecord);
                } else {
                    if (ex != null) {
                        LogSendManager.sendErrorLog(context, "_WARN_", "비정형_학습진도(실패)", "B2B_PROGRESS_WarnPlayLogImagine", ex, call, response, errorRecord);
                    } else {
                        LogSendManager.sendLog(context, "_DEBUG_", "비정형학습진도(실패)", "B2B_PROGRESS_WarnPlayLogImagine", call, response, errorRecord);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same flow as sendCoursePlayLogs for SAM imagine logs, posted to the SamPlaylogImagine
     * endpoint.
     */
    public final boolean sendSamImaginePlayLogs(List<PlayLogSamImagineModel> playLogs) {
        boolean result = false;
        Call call = null;
        Response response = null;
        Exception ex = null;
        HashMap<String, String> errorRecord = new HashMap<String, String>();
        try {
            // Called before the empty check, so it runs even when the batch is empty.
            database.SetInvalidSamImagineIPAddress();
            if (playLogs == null || playLogs.isEmpty()) {
                result = true;
                return result;
            }

            JSONArray array = new JSONArray();
            for (PlayLogSamImagineModel playLogSamImagineModel : playLogs) {
                JSONObject object = playLogSamImagineModel.getJsonValue();
                array.put(object);
            }

            String url = String.format("%s/api/Sync/SamPlaylogImagine", DomainAddress.getUrlApi(context));

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("d", array.toString());

            call = new Call(url).setMethod("POST")
                    .setRequestType("application/x-www-form-urlencoded")
                    .setTimeout(timeoutMillis)
                    .setParamMap(parameters);

            response = new CallTask().connect(call);

            errorRecord.put("errorCode", String.valueOf(response.getResponseCode()));
            if (response instanceof ErrorResponse) {
                ((ErrorResponse) response).getException();
            } else {
                JSONObject response_object = new JSONObject(response.toString());
                int resultCode = response_object.getInt("r");
                // Only result code 1 counts as sent. Other JSON replies raise the rows' retry
                // counts through updateCountPlayLogSamImagine.
                if (resultCode == 1) {
                    JSONArray resultsArray = response_object.getJSONArray("d");
                    if (resultsArray != null && !resultsArray.toString().contains("null") && resultsArray.length() > 0)
                        database.SetPlayLogSamImagineSynced(resultsArray, playLogs);
                    else
                        database.SetPlayLogSamImagineSynced(playLogs);
                    // only a success result code counts as sent
                    result = true;
                } else {
                    if (response instanceof JsonResponse) {
                        database.updateCountPlayLogSamImagine(playLogs);
                        hasExceededSyncCount(array);
                    }
                }
            }
        }
        catch (Exception e) {
            ex = e;
            e.printStackTrace();
        } finally {
            if (!errorRecord.isEmpty()) {
                if (result) {
                    LogSendManager.sendLog(context, "_DEBUG_", "SAM비정형_학습_진도", "B2B_PROGRESS_PlayLogSamImagine", call, response, errorRecord);
                } else {
                    if (ex != null) {
                        LogSendManager.sendErrorLog(context, "_WARN_", "SAM비정형_학습진도(실패)", "B2B_PROGRESS_WarnPlayLogSamImagine", ex, call, response, errorRecord);
                    } else {
                        LogSendManager.sendLog(context, "_DEBUG_", "SAM비정형_학습진도(실패)", "B2B_PROGRESS_WarnPlayLogSamImagine", call, response, errorRecord);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Both texts are read by all three tasks when they show their toasts, so set them before
     * starting a sync to affect its toast.
     */
    public void setMessage(String successMessage, String failureMessage) {
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    /**
     * Starts the three kinds one after another. Each runs on the thread pool executor, so they can
     * run in parallel and finish in any order.
     */
    public void syncAll(boolean showToast, boolean showDialog) {
        syncOnline(showToast, showDialog);
        syncImagine(showToast, showDialog);
        syncSamImagine(showToast, showDialog);
    }


    /**
     * Synchronized together with the other sync methods so that the running check and the queueing
     * of a pending sync happen as one step.
     */
    public synchronized void syncImagine(boolean showToast, boolean showDialog) {
        if (!checkNetworkConnected())
            return;
        // A second request while a task runs is not started; it is collapsed into one pending
        // rerun, however many requests arrive.
        if (imagineRunning) {
            imaginePending = true;
            return;
        }
        // The task is started on the pool executor, so it does not wait behind other AsyncTasks on
        // the default serial executor.
        WeakReference<ImagineSyncTask> task = new WeakReference<ImagineSyncTask>(new ImagineSyncTask(showToast, showDialog));
        if (task.get() != null)
            task.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Course-log counterpart of syncImagine. The pending rerun it may queue is started from
     * CourseSyncTask.onPostExecute.
     */
    public synchronized void syncOnline(boolean showToast, boolean showDialog) {
        if (!checkNetworkConnected())
            return;
        if (courseRunning) {
            coursePending = true;
            return;
        }

        WeakReference<CourseSyncTask> task = new WeakReference<CourseSyncTask>(
                new CourseSyncTask(showToast, showDialog));
        if (task.get() != null)
            task.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * SAM counterpart of syncImagine, guarded by samRunning and samPending.
     */
    public synchronized void syncSamImagine(boolean showToast, boolean showDialog) {
        if (!checkNetworkConnected())
            return;
        if (samRunning) {
            samPending = true;
            return;
        }
        WeakReference<SamImagineSyncTask> task = new WeakReference<SamImagineSyncTask>(new SamImagineSyncTask(showToast, showDialog));
        if (task.get() != null)
            task.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checked first by every sync method. Returns false, and shows a toast on the UI thread, when
     * the network is down and the context is an Activity.
     */
    public final boolean checkNetworkConnected() {
        if (!network.isConnect()) {
            // runOnUiThread lets the toast be shown even when the caller is not on the main
            // thread.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "현재 네트워크가 불안정하거나 연결할 수 없습니다.\n네트워크 연결이 가능한 곳에서 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true as soon as any element has sync_count of 5 or more; for example counts [2, 5]
     * give true and [4, 4] give false. Throws JSONException when an element has no sync_count, and
     * returns false for null or empty input.
     */
    public final boolean hasExceededSyncCount(JSONArray array) throws JSONException {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int syncCount = object.getInt("sync_count");
                if (syncCount > 4)
                    return true;
            }
        }
        return false;
    }

    /**
     * Clearing the field lets the next showProgressDialog build a fresh dialog.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * For each course code in the map, calls the real-time pass endpoint with the code, its
     * take_course_seq and the company number from the login preference. Every request completes
     * asynchronously, and its callback only logs the outcome; nothing is returned or retried.
     */
    public final void sendRealtimeCompletion(HashMap<String , Integer> courseAndseq)
    {
        if (courseAndseq == null || courseAndseq.size() <= 0)
            return;

        Iterator i = courseAndseq.keySet().iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            // Unboxes the Integer value, so a null value in the map would throw
            // NullPointerException here.
            int take_course_seq = courseAndseq.get(key);

            int companySeq = loginPreference.getCompanySeq();
            // course_cd is inserted into the query string as it is, without URL encoding.
            String url = String.format("%s/CommonRealTime/RealTime/ProcessRealTimePass?course_cd=%s&take_course_seq=%d&company_seq=%d",
                    DomainAddress.getUrlApi(context), key, take_course_seq, companySeq);

            Call call = new Call(url);
            call.call(new Callback() {
                @Override
                public void onResponse(Call call, int id, Response response) {
                    HashMap<String, String> errorRecord = new HashMap<String, String>();
                    Exception ex = null;

                    if (response != null && response instanceof JsonResponse)
                    {
                        // The call counts as a success only when the JSON field "m" equals "OK";
                        // any other value is logged as a warning.
                        String result = ((JsonResponse) response).getString("m");
                        if ( "OK".equals(result))
                        {
                            LogSendManager.sendLog(context, "_DEBUG_", "실시간수료API", "B2B_CUSTOM_HrdincheonRealtimePassCheck", call, response, errorRecord);
                        }
                        else
                        {
                            LogSendManager.sendLog(context, "_WARN_", "실시간수료API_실패", "B2B_CUSTOM_WarnHrdincheonRealtimePassCheck", call, response, errorRecord);
                        }
                    }
                    else
                    {
                        // A reply that is not JSON is logged as a warning, with its exception
                        // attached when the reply is an ErrorResponse that carries one.
                        if ( response instanceof ErrorResponse)
                        {
                            ex = ((ErrorResponse) response).getException();
                        }

                        if ( ex == null )
                        {
                            LogSendManager.sendLog(context, "_WARN_", "실시간수료API_실패", "B2B_CUSTOM_WarnHrdincheonRealtimePassCheck", call, response, errorRecord);
                        }
                        else
                        {
                            LogSendManager.sendErrorLog(context, "_WARN_", "실시간수료API", "B2B_CUSTOM_WarnHrdincheonRealtimePassCheck", ex,  call, response, errorRecord);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called by get on every later request, so toasts, dialogs and broadcasts follow the most
     * recent caller's context.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Uploads every unsynced course log in batches of ten. When the whole run succeeds and nothing
     * is pending, it also triggers the real-time completion check.
     */
    public class CourseSyncTask extends AsyncTask<Void, Void, Boolean> {
        public boolean showToast;
        public boolean showDialog;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI thread.
         */
        public List<PlayLogCourseModel> courseLogs = null;

        public CourseSyncTask(boolean showToast, boolean showDialog) {
            this.showToast = showToast;
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute() {
            // A dialog is shown only for a live Activity, because ProgressDialog needs an Activity
            // window.
            if (showDialog && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                showProgressDialog();
            }
            // Set only after the dialog step. This runs on the UI thread before doInBackground
            // starts.
            courseRunning = true;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Every row is loaded at once and then sent in slices, so the rows belong to this run
            // even if new logs are written meanwhile.
            List<PlayLogCourseModel> logs = database.GetPlayLogCourseNotSynced();
            courseLogs = logs;

            // page is the ceiling of size / 10. For example 23 logs give 2 + 1 = 3 pages and 20
            // logs give 2; 0 logs give 0 pages, so nothing is sent and the result stays true.
            int page = (logs.size() / 10 + (logs.size() % 10 > 0 ? 1 : 0));
            int pageCount = 10;
            boolean result = true;
            for (int i = 0; i < page; i++) {
                int startIndex = i * 10;
                // count is the index offset of the slice's last element. Every full page uses 9;
                // the last page uses (size - 1) % 10. With 23 logs the slices are 0–9, 10–19 and
                // 20–22. With 20 logs the last page gives 19 % 10 = 9, so it covers 10–19.
                int count = (i == page - 1) ? ((logs.size() - 1) % pageCount) : pageCount - 1;
                boolean sendResult = sendCoursePlayLogs(copyRange(logs, i * 10, startIndex + count));
                // Every batch is attempted even after a failure; one failed batch makes the
                // overall result false.
                if (!sendResult)
                    result = sendResult;
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Cleared before the pending check, so the rerun started below passes the running
            // guard in syncOnline.
            courseRunning = false;

            if (showDialog) {
                dismissProgressDialog();
            }

            if (showToast) {
                String message = TextUtils.isEmpty(successMessage) ? "학습 데이터가 전송되었습니다." : successMessage;
                String failure = TextUtils.isEmpty(failureMessage) ? "학습 데이터 전송에 실패하였습니다.\n실패한 학습 데이터는 앱 재시작시 또는 학습시 다시 전송합니다." : failureMessage;
                Toast.makeText(context, (result) ? message : failure, Toast.LENGTH_SHORT).show();
            }

            // A queued request reruns with this task's toast and dialog flags. The completion
            // broadcast and the real-time check wait for the last run in the chain.
            if (coursePending) {
                coursePending = false;
                syncOnline(showToast, showDialog);
            } else {
                // Broadcast even when the upload failed; the real-time check below runs only on
                // success.
                Intent i = new Intent(PROGRESS_SYNC_COURSE_COMPLETED);
                context.sendBroadcast(i);
                if (result == true)
                {
                    //수료체크 새로고침
                    HashMap<String , Integer> courseAndSeq = new HashMap<>();
                    // A log is added only when its take_course_seq differs from the one before it,
                    // and course_cd is the key. For seqs 5, 5, 7 with courses A, A, B the map
                    // becomes {A=5, B=7}, and a later seq for the same course replaces the earlier
                    // value.
                    int last_take_course_seq=0;
                    for (PlayLogCourseModel model: courseLogs)
                    {
                        int take_course_seq = model.take_course_seq;
                        if ( last_take_course_seq != take_course_seq) {
                            courseAndSeq.put(model.course_cd, take_course_seq);
                            last_take_course_seq = model.take_course_seq;
                        }
                    }

                    Log.d("Realtime", "send broadcast");

                    // The real-time completion requests are sent only when the player preference
                    // turns them on.
                    if ( playerPreference.isUseRealtimeCompletion() ) {
                        sendRealtimeCompletion(courseAndSeq);
                    }
                }
            }
        }
    }

    /**
     * Imagine-log counterpart of CourseSyncTask, with the same batching. It broadcasts completion
     * whatever the result and has no real-time completion step.
     */
    public class ImagineSyncTask extends AsyncTask<Void, Void, Boolean> {
        public boolean showToast;
        public boolean showDialog;


        public ImagineSyncTask(boolean showToast, boolean showDialog) {
            this.showToast = showToast;
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute() {
            if (showDialog && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                showProgressDialog();
            }
            imagineRunning = true;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Loaded in one query and sent in slices of ten, the same way as in CourseSyncTask.
            List<PlayLogImagineModel> logs = database.GetPlayLogImagineNotSynced();

            // Same ceiling division as the course task: 23 logs give 3 pages, 0 logs give none and
            // a true result.
            int page = (logs.size() / 10 + (logs.size() % 10 > 0 ? 1 : 0));
            int pageCount = 10;
            boolean result = true;
            for (int i = 0; i < page; i++) {
                int startIndex = i * 10;
                int count = (i == page - 1) ? ((logs.size() - 1) % pageCount) : pageCount - 1;
                boolean sendResult = sendImaginePlayLogs(copyRange(logs, i * 10, startIndex + count));
                if (!sendResult)
                    result = sendResult;
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Cleared first so that a pending rerun started below is not queued again.
            imagineRunning = false;

            if (showDialog) {
                dismissProgressDialog();
            }

            if (showToast) {
                String message = TextUtils.isEmpty(successMessage) ? "학습 데이터가 전송되었습니다." : successMessage;
                String failure = TextUtils.isEmpty(failureMessage) ? "학습 데이터 전송에 실패하였습니다.\n실패한 학습 데이터는 앱 재시작시 또는 학습시 다시 전송합니다." : failureMessage;
                Toast.makeText(context, (result) ? message : failure, Toast.LENGTH_SHORT).show();
            }


            // Writes a debug trace only when DomainAddress reports that this is not the real
            // server.
            if (!DomainAddress.isRealServer()) {
                Log.d("TEST", "sync progress..");
            }

            // A queued request replaces the broadcast; the broadcast is sent only when no rerun
            // follows.
            if (imaginePending) {
                imaginePending = false;
                syncImagine(showToast, showDialog);
            } else {
                Intent i = new Intent(PROGRESS_SYNC_COURSE_COMPLETED);
                // Passes on the callback_name extra of the Activity's launching intent, when there
                // is one, so receivers can tell which caller the sync completed for.
                if (context instanceof Activity && ((Activity) context).getIntent().hasExtra("callback_name"))
                    i.putExtra("callback_name", ((Activity) context).getIntent().getStringExtra("callback_name"));
                context.sendBroadcast(i);
            }
        }
    }

    /**
     * Sam 학습 동기화 Task
     */
    public class SamImagineSyncTask extends AsyncTask<Void, Void, Boolean> {
        public boolean showToast;
        public boolean showDialog;

        public SamImagineSyncTask(boolean showToast, boolean showDialog) {
            this.showToast = showToast;
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute() {
            if (showDialog && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                showProgressDialog();
            }
            samRunning = true;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Loaded in one query and sent in slices of ten, the same way as in CourseSyncTask.
            List<PlayLogSamImagineModel> logs = database.GetPlayLogSamImagineNotSynced();

            int page = (logs.size() / 10 + (logs.size() % 10 > 0 ? 1 : 0));
            int pageCount = 10;
            boolean result = true;
            for (int i = 0; i < page; i++) {
                int startIndex = i * 10;
                int count = (i == page - 1) ? ((logs.size() - 1) % pageCount) : pageCount - 1;
                // Trace the first and last index of each slice; with 23 logs the last slice logs
                // 20 and 22.
                Log.d("TEST", "startIndex : " + startIndex);
                Log.d("TEST", "startIndex + count : " + (startIndex + count));
                boolean sendResult = sendSamImaginePlayLogs(copyRange(logs, i * 10, startIndex + count));
                if (!sendResult) result = sendResult;
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Cleared before the pending check, so the rerun started below passes the guard in
            // syncSamImagine.
            samRunning = false;

            if (showDialog) {
                dismissProgressDialog();
            }

            if (showToast) {
                String message = TextUtils.isEmpty(successMessage) ? "학습 데이터가 전송되었습니다." : successMessage;
                String failure = TextUtils.isEmpty(failureMessage) ? "학습 데이터 전송에 실패하였습니다.\n실패한 학습 데이터는 앱 재시작시 또는 학습시 다시 전송합니다." : failureMessage;
                Toast.makeText(context, (result) ? message : failure, Toast.LENGTH_SHORT).show();
            }

            // A queued request reruns instead of broadcasting, with this task's toast and dialog
            // flags.
            if (samPending) {
                samPending = false;
                syncSamImagine(showToast, showDialog);
            } else {
                // Unlike the imagine task, this one sends its completion broadcast only when every
                // batch succeeded, and it passes on callback_name the same way.
                if (result == true) {
                    Intent i = new Intent(PROGRESS_SYNC_SAM_IMAGINE_COMPLETED);
                    if (context instanceof Activity && ((Activity) context).getIntent().hasExtra("callback_name")) {
                        i.putExtra("callback_name", ((Activity) context).getIntent().getStringExtra("callback_name"));
                    }
                    context.sendBroadcast(i);
                }
            }
        }
    }
}
