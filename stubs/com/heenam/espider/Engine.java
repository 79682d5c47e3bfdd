// Stand-in for the outside scraping engine com.heenam.espider (not served anywhere): only the members the app calls.
// It reaches no site: each job's result is computed from the module the page gave it,
//   {"module": NAME, "param": {...}, "secure": [params the secure keypad encrypted], "twoWay": [answers the job asks for]}.
// A job fails when its module has no name, or carries keypad-encrypted params while no Raon key is set. A job naming
// two-way answers asks for them (onJobRequireTwoWay) and waits until setExtendParams brings them (a missing one fails the
// job); it then succeeds with its module name, its plain params and the answers as result. cancelAll ends the waiting job
// and the jobs not yet run as cancelled. The jobs of a thread run one after another on the caller's thread.
package com.heenam.espider;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Engine {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_MODULE = 100;
    public static final int ERROR_SECURE_KEY = 200;
    public static final int ERROR_TWO_WAY = 300;
    public static final int ERROR_CANCELED = 400;

    public interface EngineInterface {
        void onJobResult(int threadIndex, int jobIndex, int error, String userError, String errorMessage, String resultJsonString);

        void onJobRequireTwoWay(int threadIndex, int jobIndex, String requireJsonString);

        void onThreadComplete(int threadIndex);
    }

    private static final class Job {
        final List<JSONObject> modules;
        final EngineInterface callback;
        int next;
        boolean waiting;

        Job(List<JSONObject> modules, EngineInterface callback) {
            this.modules = new ArrayList<>(modules);
            this.callback = callback;
        }
    }

    private static Engine instance;
    private final Context context;
    private final Map<Integer, Job> threads = new LinkedHashMap<>();
    private int nextThreadIndex;
    private String raonKey = "";

    private Engine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Engine getInstatnce(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new Engine(context);
        return instance;
    }

    public String getDeviceInfo(String name) {
        return "deviceUUID".equals(name) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }

    public synchronized void setOptionRaon(String key) {
        raonKey = key == null ? "" : key;
    }

    public synchronized int startThread(List<JSONObject> modules, EngineInterface callback) {
        int threadIndex = nextThreadIndex++;
        Job job = new Job(modules, callback);
        threads.put(threadIndex, job);
        proceed(threadIndex, job, null);
        return threadIndex;
    }

    public synchronized void setExtendParams(int threadIndex, int jobIndex, JSONObject answer) {
        Job job = threads.get(threadIndex);
        if (job == null || !job.waiting || job.next != jobIndex) return;
        job.waiting = false;
        proceed(threadIndex, job, answer == null ? new JSONObject() : answer);
    }

    public synchronized void cancelAll() {
        for (Map.Entry<Integer, Job> entry : threads.entrySet()) {
            Job job = entry.getValue();
            for (int jobIndex = job.next; jobIndex < job.modules.size(); jobIndex++) {
                job.callback.onJobResult(entry.getKey(), jobIndex, ERROR_CANCELED, "취소되었습니다", "canceled", "");
            }
            job.callback.onThreadComplete(entry.getKey());
        }
        threads.clear();
    }

    private void proceed(int threadIndex, Job job, JSONObject answer) {
        while (job.next < job.modules.size()) {
            JSONObject module = job.modules.get(job.next);
            JSONArray twoWay = module.optJSONArray("twoWay");
            if (answer == null && twoWay != null && twoWay.length() > 0) {
                job.waiting = true;
                JSONObject require = new JSONObject();
                put(require, "jobIndex", job.next);
                put(require, "module", module.optString("module"));
                put(require, "twoWay", twoWay);
                job.callback.onJobRequireTwoWay(threadIndex, job.next, require.toString());
                return;
            }
            run(threadIndex, job.next, module, answer, job.callback);
            answer = null;
            job.next++;
        }
        threads.remove(threadIndex);
        job.callback.onThreadComplete(threadIndex);
    }

    private void run(int threadIndex, int jobIndex, JSONObject module, JSONObject answer, EngineInterface callback) {
        String name = module.optString("module");
        JSONObject param = module.optJSONObject("param") != null ? module.optJSONObject("param") : new JSONObject();
        JSONArray secure = module.optJSONArray("secure") != null ? module.optJSONArray("secure") : new JSONArray();
        JSONArray twoWay = module.optJSONArray("twoWay") != null ? module.optJSONArray("twoWay") : new JSONArray();
        if (name.isEmpty()) {
            callback.onJobResult(threadIndex, jobIndex, ERROR_MODULE, "잘못된 요청입니다", "module name is missing", "");
            return;
        }
        if (secure.length() > 0 && raonKey.isEmpty()) {
            callback.onJobResult(threadIndex, jobIndex, ERROR_SECURE_KEY, "보안 키가 없습니다", "no Raon key for " + secure, "");
            return;
        }
        JSONObject plain = new JSONObject();
        for (java.util.Iterator<String> keys = param.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!contains(secure, key)) put(plain, key, param.opt(key));
        }
        JSONObject answers = new JSONObject();
        for (int index = 0; index < twoWay.length(); index++) {
            String key = twoWay.optString(index);
            if (answer == null || !answer.has(key)) {
                callback.onJobResult(threadIndex, jobIndex, ERROR_TWO_WAY, "추가 인증에 실패하였습니다", "two-way answer " + key + " is missing", "");
                return;
            }
            put(answers, key, answer.opt(key));
        }
        JSONObject result = new JSONObject();
        put(result, "module", name);
        put(result, "param", plain);
        put(result, "twoWay", answers);
        callback.onJobResult(threadIndex, jobIndex, ERROR_NONE, "", "", result.toString());
    }

    private static boolean contains(JSONArray array, String value) {
        for (int index = 0; index < array.length(); index++) {
            if (value.equals(array.optString(index))) return true;
        }
        return false;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
