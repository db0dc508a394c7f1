/*
 * Posts queued app events from the local SQLite store to their URLs as form-encoded POST requests,
 * on a worker thread started in onCreate. The worker loop and other threads share the state field
 * (0 run, 1 paused, 2 stop) only through the synchronized checkState and setState, which pause and
 * wake the worker with wait and notify. Each pass checks the network, takes one event, sends it
 * and then deletes or updates the event according to the server's answer. The loop ends on a stop
 * request, an empty queue or a long offline spell, and the service then stops itself.
 */
package kr.co.CysaZo.Service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.IBinder;
import android.text.TextUtils;

import fensaza.library.ExceptionReporter;
import fensaza.net.Network;

import java.io.IOException;

import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.CallTask;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * 서버로 Http Method로 Data를 보내는 일 처리
 */

@Deprecated

public class HttpSenderService extends Service implements Runnable {

    public SQLiteManager dbManager = null;
    public Thread worker = null;

    // 0일때 실행. 1일때 정지 2일때 완전 종료.
    public int state = 0;

    @Override
    public void onCreate() {
        worker = new Thread(this, "httpSenderService");
        dbManager = new SQLiteManager(this);
        state = 0;

        worker.start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        setState(2);
        worker = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Blocks while paused (state 1) until setState(0) or setState(2) notifies, and returns true
     * only when a stop was requested; interrupts are swallowed and the while loop re-checks the
     * state.
     */
    public synchronized boolean checkState()
    {
        while (state == 1)
        {
            try
            {
                wait();
            }
            catch (Exception e)
            {

            }
        }
        return state == 2;
    }

    public synchronized int getState()
    {
        return state;
    }
    /**
     * Only 0 and 2 notify, so setting 1 wakes nobody; the worker pauses the next time it reaches
     * checkState.
     */
    public synchronized void setState(int in)
    {
        this.state = in;
        if (in == 0 || in == 2)
            notify();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // 오프라인 상태에서 연속으로 대기한 횟수
    public int retryCount = 0;

    @Override
    public void run() {
        while (!checkState()) {


            Network component = new Network(this);
            if (component.getNetworkType() == Network.STATUS.OFFLINE) {
                // Post-increment allows 12 ten-second sleeps (about two minutes offline); the 13th
                // consecutive offline check breaks out and the service stops, and one online check
                // resets the count.
                if (retryCount++ < 12) {
                    try {
                        Thread.sleep(1000 * 10);
                    } catch (Exception e) {
                    }
                    continue;
                } else
                    break;
            } else
                retryCount = 0;


            AppEventModel queue = dbManager.GetAppEvent();
            // An event_seq of 0 is taken as an empty queue and ends the loop.
            if (queue.event_seq == 0)
                break;
            // An event that has already failed waits 5 seconds before it is sent again.
            if (queue.try_count > 0) {
                try {
                    Thread.sleep(1000 * 5);
                } catch (Exception e) {
                }
            }


            String[] split = queue.url.split("\\?");
            Call call = new Call((split.length > 0) ? split[0] : "");
            call.setMethod("POST");
            call.setParamString(!TextUtils.isEmpty(queue.param) ? queue.param : (split.length > 1) ? split[1] : "");
            call.setRequestType(Call.REQUESTTYPE_WWWFORM);

            Response loResponse = null;
            try {
                CallTask callTask = new CallTask(call, null);
                loResponse = callTask.connect(call);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If connect throws or the response is not JSON, these defaults stay and the send
            // counts as a failure.
            String result = "None";
            String resultCode = "0";
            if (loResponse != null) {
                if (loResponse instanceof JsonResponse) {
                    JsonResponse jsonResponse = (JsonResponse) loResponse;
                    result = jsonResponse.getString("IsSuccess");
                    resultCode = jsonResponse.getString("ResultCode");
                }
            }


            // Either IsSuccess "YES" or ResultCode "1" (case-insensitive) is success; otherwise
            // e.g. try_count 2 with max_count 3 becomes 3 and the event is deleted, while 1 would
            // become 2 and be updated.
            if (!"YES".equalsIgnoreCase(result) && !"1".equalsIgnoreCase(resultCode)) {
                queue.try_count++;
                try {
                    if (queue.try_count >= queue.max_count)
                        dbManager.DeleteAppEvent(queue);
                    else
                        dbManager.UpdateAppEvent(queue);
                } catch (SQLiteDatabaseLockedException e) {
                    ExceptionReporter.getReporter(this.getApplicationContext()).printException("AppEventModel : " + queue, e);
                }
            } else {
                try {
                    dbManager.DeleteAppEvent(queue);
                } catch (SQLiteDatabaseLockedException e) {
                    // A locked database gets one more delete attempt; if that also fails, the
                    // first exception is reported.
                    try {
                        dbManager.DeleteAppEvent(queue);
                    } catch (SQLiteDatabaseLockedException ex) {
                        ExceptionReporter.getReporter(this.getApplicationContext()).printException("AppEventModel : " + queue, e);
                    }
                }
            }
        }

        // Reached on a stop request, an empty queue or too many offline checks.
        stopSelf();
    }


}
