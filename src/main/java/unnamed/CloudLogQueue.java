package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kr.co.fensaza.hnmobileframework.log.HNLogMgr;
import kr.co.fensaza.hnmobileframework.log.HNLogServer;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.Response;

/**
 * 로그를 모아 두었다가 interval 마다 HNLogServer 로 한 번에 보낸다.
 * 서버 주소가 없거나 전송에 실패하면 다음 주기에 다시 보낸다 (최대 MAX_QUEUE 건 보관).
 */
public class CloudLogQueue {
    private static final String TAG = CloudLogQueue.class.getSimpleName();
    private static final int MAX_QUEUE = 500;

    private final Context context;
    private final int interval;
    private final LinkedList<Map> queue = new LinkedList<>();
    private ScheduledExecutorService scheduler;
    private boolean sending = false;

    public CloudLogQueue(Context context, int interval) {
        this.context = context;
        this.interval = interval;
        start();
    }

    private synchronized void start() {
        if (scheduler != null) return;
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "CloudLogQueue");
            t.setDaemon(true);
            return t;
        });
        scheduler.scheduleWithFixedDelay(this::flush, interval, interval, TimeUnit.MILLISECONDS);
    }

    /** 서버 설정이 바뀐 뒤 호출: 쌓인 로그를 바로 보낸다 */
    public void init() {
        start();
        scheduler.execute(this::flush);
    }

    public void addLog(Map log) {
        synchronized (queue) {
            queue.add(log);
            while (queue.size() > MAX_QUEUE) queue.removeFirst();
        }
    }

    private String targetUrl(HNLogServer server) {
        return server.isAWSApplogServer() ? server.getxApiUrl() : server.getUrl();
    }

    void flush() {
        final List<Map> batch;
        final HNLogServer server;
        try {
            server = HNLogMgr.getServer();
        } catch (RuntimeException e) {
            return;
        }
        String url = targetUrl(server);
        synchronized (queue) {
            if (sending || queue.isEmpty() || TextUtils.isEmpty(url)) return;
            batch = new ArrayList<>(queue);
            queue.clear();
            sending = true;
        }
        try {
            JSONArray logs = new JSONArray();
            for (Map log : batch) logs.put(new JSONObject(log));
            JSONObject body = new JSONObject();
            if (!TextUtils.isEmpty(server.getTopic())) body.put("topic", server.getTopic());
            body.put("logs", logs);

            boolean started = new Call(url).setMethod("POST").setRequestType(Call.REQUESTTYPE_JSON)
                    .setParamJson(body.toString()).call(new Callback() {
                        @Override
                        public void onResponse(Call call, int code, Response response) {
                            done(batch, response != null && response.isSuccess());
                        }
                    });
            if (!started) done(batch, false);
        } catch (Exception e) {
            Log.e(TAG, "log send fail", e);
            done(batch, false);
        }
    }

    private void done(List<Map> batch, boolean success) {
        synchronized (queue) {
            sending = false;
            if (!success) {
                queue.addAll(0, batch);
                while (queue.size() > MAX_QUEUE) queue.removeFirst();
            }
        }
    }
}
