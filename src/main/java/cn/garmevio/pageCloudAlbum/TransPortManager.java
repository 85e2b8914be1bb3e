package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.storage.AbsAliyunBase;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.SimpleOkHttpDownloadUtils;
import cn.garmevio.utils.Utils;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The cloud album's transfer queue. Uploads put a local file into OSS (with a temporary token from
 * Common/AliyunOSSToken) and record it in its folder (CloudPhotos/SavePhoto); downloads save a
 * cloud photo under PocoJane/CloudAlbum on the sdcard. One worker thread runs the tasks in order;
 * the queue is kept in CASqlHelper, and the callbacks hear the progress on the main thread (not
 * while the user has closed the tip bar, until the next tasks are added) and the end of a batch.
 * Uploads wait for Wi-Fi while Configure.config.wifiTransportOnly is set, until startUpload.
 */
public class TransPortManager extends AbsAliyunBase {

    public interface TransInfoCallBack {
        void onTransInfo(int curState, String tipStr);
    }

    private static TransPortManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TransPortInfo> tasks = new ArrayList<>();
    private final List<TransInfoCallBack> callBacks = new ArrayList<>();
    private Thread worker;
    private boolean uploadAllowed;
    private OSSFederationToken token;

    public static synchronized TransPortManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransPortManager(context.getApplicationContext());
        }
        return instance;
    }

    private TransPortManager(Context context) {
        this.context = context;
    }

    public synchronized void addTransInfoCallBack(TransInfoCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public synchronized void removeTransInfoCallBack(TransInfoCallBack callBack) {
        callBacks.remove(callBack);
    }

    /** A copy of the queue, finished and failed tasks included. */
    public synchronized List<TransPortInfo> getTasks() {
        return new ArrayList<>(tasks);
    }

    /** Queues the tasks in state (32770 upload, 36866 download) and starts the worker. */
    public void addTasks(List<TransPortInfo> list, int state) {
        String uid = Configure.getPocoUid2();
        CloudAlbumOperationCallback.tipHidden = false;
        synchronized (this) {
            for (TransPortInfo info : list) {
                info.setState(state);
                if (info.getUid() == null) {
                    info.setUid(uid);
                }
                CASqlHelper.getInstance(context).save(info);
                if (!tasks.contains(info)) {
                    tasks.add(info);
                }
            }
        }
        start();
    }

    /** Lets uploads go on over any network, then runs the queue. */
    public void startUpload() {
        synchronized (this) {
            uploadAllowed = true;
        }
        start();
    }

    /** Starts the worker unless it is running. */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "TransPortManager");
        worker.start();
    }

    private synchronized TransPortInfo next() {
        boolean uploadOk = uploadAllowed || !Configure.config.wifiTransportOnly || NetWorkUtils.isWifi(context);
        for (TransPortInfo info : tasks) {
            if (info.getState() == 36866 || (info.getState() == 32770 && uploadOk)) {
                return info;
            }
        }
        return null;
    }

    private synchronized int count(int waiting, int running) {
        int n = 0;
        for (TransPortInfo info : tasks) {
            if (info.getState() == waiting || info.getState() == running) {
                n++;
            }
        }
        return n;
    }

    private void work() {
        while (true) {
            TransPortInfo info;
            synchronized (this) {
                info = next();
                if (info == null) {
                    worker = null;
                    return;
                }
            }
            boolean upload = info.getState() == 32770;
            setState(info, upload ? 32771 : 36867);
            if (!CloudAlbumOperationCallback.tipHidden) {
                tell(upload ? 32771 : 36867, (upload ? "正在上传，剩余" : "正在下载，剩余") + count(upload ? 32770 : 36866, upload ? 32771 : 36867) + "张");
            }
            boolean ok = upload ? upload(info) : download(info);
            if (!ok) {
                setState(info, -1);
                tell(-1, upload ? "上传失败" : "下载失败");
                continue;
            }
            setState(info, upload ? 32772 : 36868);
            CASqlHelper.getInstance(context).delete(info);
            if (upload) {
                CloudAlbumOperationCallback.needUpdateVolume = true;
            }
            if (count(upload ? 32770 : 36866, upload ? 32771 : 36867) == 0) {
                tell(upload ? 32772 : 36868, upload ? "上传完成" : "下载完成");
            }
        }
    }

    private synchronized void setState(TransPortInfo info, int state) {
        info.setState(state);
        if (state != 32772 && state != 36868) {
            CASqlHelper.getInstance(context).save(info);
        }
    }

    private void tell(final int state, final String tip) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<TransInfoCallBack> list;
                synchronized (TransPortManager.this) {
                    list = new ArrayList<>(callBacks);
                }
                for (TransInfoCallBack callBack : list) {
                    callBack.onTransInfo(state, tip);
                }
            }
        });
    }

    private boolean upload(TransPortInfo info) {
        try {
            String uid = Configure.getPocoUid2();
            String accessToken = Configure.getPocoAccessToken();
            JSONObject param = new JSONObject();
            param.put("user_id", uid);
            param.put("access_token", accessToken);
            param.put("file_base_name_count", 1);
            param.put("b_beauty_space", false);
            APIConfig config = APIConfig.getInstance();
            String text = ServiceUtils.postRequest(config.getAliyunOssTokenUrl(), config.getVersion(), config.getAppKey(), param);
            JSONObject obj = new JSONObject(text);
            if (obj.getInt("code") != 200) {
                return false;
            }
            JSONObject data = obj.getJSONObject("data").getJSONObject("ret_data");
            token = new OSSFederationToken(data.getString("access_key_id"), data.getString("access_key_secret"),
                    data.getString("security_token"), data.getString("expire_in"));
            String suffix = NetCore2.getFileSuffix(info.getFilePath());
            String key = data.getJSONArray("file_base_name_arr").getString(0) + suffix;
            String url = data.getJSONArray("file_base_name_url_arr").getString(0) + suffix;
            getOssClient(context, data.getString("endpoint")).putObject(new PutObjectRequest(data.getString("bucket_name"), key, info.getFilePath()));
            info.setUrl(url);
            return AlbumRequest.savePhoto(uid, accessToken, info.getFolderId(), info.getFileSize(), url, new File(info.getFilePath()).getName()) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected OSSFederationToken getFederationToken() {
        return token;
    }

    private boolean download(TransPortInfo info) {
        String dir = Utils.getSdcardPath() + "/PocoJane/CloudAlbum";
        new File(dir).mkdirs();
        String url = info.getUrl();
        String name = url == null ? null : url.substring(url.lastIndexOf('/') + 1);
        if (name == null || name.length() == 0 || name.indexOf('?') >= 0) {
            name = System.currentTimeMillis() + ".jpg";
        }
        boolean ok = SimpleOkHttpDownloadUtils.getInstance().download(url, dir, name, null);
        if (ok) {
            info.setSourcePath(dir + "/" + name);
            Utils.scanFile(context, dir + "/" + name);
        }
        return ok;
    }
}
