package com.drariren.me.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.SerializableMap;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 后台上传图片
 */
public class UploadService extends Service{

    /**
     * A single broadcast Intent is reused for every completion broadcast, so each send overwrites
     * its "finishedUrl" extra with the current map.
     */
    private Intent intent = new Intent("com.TouchwavesDev.drariren.RECEIVER");
    /**
     * Holds every startId received. The finished list below is compared against it to tell when no
     * upload is still running. It is also the lock that the upload threads share with the main thread
     * for both lists and the url map.
     */
    private List<Integer> allStartIdList = new ArrayList<>();
    private List<Integer> finishedStartIdList = new ArrayList<>();
    /**
     * Maps the caller's "id" extra to the returned image url. Only uploads whose response has
     * state 1 get an entry.
     */
    private Map<Integer,String> finishedUrl = new HashMap<>();
    private String Token;
    private String UID;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("DemoLog", "UploadService -> onCreate");

        //获取UID和Token
        UID = PreferenceHelper.readString(UploadService.this,"drariren","kUID_KEY","");
        // The stored UID is Base64 text of DES ciphertext. If decoding or decryption throws, UID
        // keeps the raw stored string.
        try {
            byte[] entryUID = Base64.decode(UID);
            UID = TMStringUtils.DES.decrypt(entryUID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Token = PreferenceHelper.readString(UploadService.this,"drariren","kUTOKEN_KEY","");
        try {
            // An empty token skips decryption and is sent as an empty value.
            if(!"".equals(Token)){
                byte[] entryToken = Base64.decode(Token);
                Token = TMStringUtils.DES.decrypt(entryToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The startId is recorded before the thread starts, so that thread's completion check
        // already includes its own id.
        synchronized (allStartIdList) {
            allStartIdList.add(startId);
        }
        String path = intent.getStringExtra("path");
        // When the extra is absent, id defaults to 0.
        int id = intent.getIntExtra("id",0);
        Log.i("DemoLog", "UploadService -> onStartCommand, startId: " + startId+ ", id: " + id+", paht:"+path);
        new UploadThread(startId,path,id).start();
        // If the process is killed before stopSelf(startId) runs, the system restarts the service
        // and redelivers this intent, so that upload runs again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DemoLog", "UploadService -> onDestroy");
    }

    /**
     * This Handler is created with the service on the main thread, so the broadcast is sent from
     * the main looper. Message 1 means every started upload has finished.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) { // hava done!
                // Bundle extras must be Serializable, hence the wrapper. It carries a copy, taken
                // under the upload threads' lock, of the urls of all uploads finished so far, keyed
                // by id.
                SerializableMap tmpmap = new SerializableMap();
                synchronized (allStartIdList) {
                    tmpmap.setMap(new HashMap<>(finishedUrl));
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("finishedUrl", tmpmap);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        }
    };

    /**
     * 使用同步方式进行上传
     * @param path 文件路径
     */
    private void uploadPic(final int id,String path) {

        // SyncHttpClient blocks the calling thread and runs the response callbacks before post()
        // returns. Call this only from a worker thread.
        RequestParams params = new RequestParams();
        try {
            // If the file cannot be opened, the exception is logged and the request is still sent
            // without the file part.
            params.put("app_upload_file", new File(path),"image/jpeg");
        } catch (FileNotFoundException e) {
            KJLoger.exception(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("uid", UID);
        params.put("server", "registactivity");
        params.put("token", Token);
        params.put("from", "app");
        params.put("phone_type", "android");
        params.put("version", SystemTool.getAppVersionName(UploadService.this));

        KJLoger.debug("上传图片请求数据:" + path);
        SyncHttpClient client = new SyncHttpClient();

        client.post(TMConfig.FILE_UPLOAD_URL, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject datas) {
                        super.onSuccess(statusCode, headers, datas);
                        try {
                            KJLoger.debug("datas" + datas);
                            // A missing "state" key throws here. The exception is caught below and
                            // no url is recorded.
                            int status = datas.getInt("state");
                            if (status == 1) {
                                // 成功！！！
                                String url = datas.optString("url", "");
                                synchronized (allStartIdList) {
                                    finishedUrl.put(id,url);
                                }

                            } else {
                                showToast("图片上传失败，请检查网络或者图片是否过大...");
                            }

                        } catch (Exception e) {
                            KJLoger.exception(e);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // 此处表明上传失败，处理相关的事件。
                        showToast("连接失败，请检查网络或重试!");
                        KJLoger.debug( "JSONObject errorResponse",
                                "errorResponse=" + errorResponse + ",statusCode="
                                        + statusCode);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * The response callbacks run on the upload thread, which has no looper, so the toast is shown
     * from the main thread's handler.
     */
    private void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UploadService.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs one upload per start command on its own thread.
     */
    class UploadThread extends Thread {
        private int startId = 0;
        private String path = null;
        private int id;

        public UploadThread(int startId,String path,int id) {
            this.startId = startId;
            this.path = path;
            this.id = id;
        }
        /**
         * The upload and its callbacks finish before this id is marked finished, so its url is
         * already in finishedUrl when the check below runs.
         */
        public void run() {
            uploadPic(id,path);
            // 所有任务执行完毕才发送handler
            // The broadcast is sent only when every id received so far has finished. A start
            // command arriving mid-upload adds an id and postpones it. Both lists only grow for
            // the life of the service. Under the lock, only the thread that finishes last finds
            // every id finished, so one broadcast goes out.
            synchronized (allStartIdList) {
                finishedStartIdList.add(startId);
                if (finishedStartIdList.containsAll(allStartIdList)) {

                    Message msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                }
            }

            KJLoger.debug("DemoLog", "stopSelf(" + startId + ")");
            // The service stops only if startId is the latest one received. An older id is
            // ignored.
            stopSelf(startId);
        }
    }
}
