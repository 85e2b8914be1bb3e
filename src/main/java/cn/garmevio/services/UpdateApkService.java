/*
 * Checks a remote server for a newer APK, downloads it on request and opens the system installer,
 * talking to the app only through broadcasts. After start-up a background CheckRunnable queries
 * the server, and checkUpdate fills shared fields (newVersion, versionDir, apkFilePath,
 * downloadUrl) that the later download and install steps rely on. Replies go out on the
 * MainActivity action, and commands arrive through UpdateReceiver on the service's own action.
 * Background threads hand their results to messageHandler, which either prompts the app or stops
 * the service; stopping unregisters the receiver and kills the hosting process.
 */
package cn.garmevio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 检测服务器上新版本
 */
public class UpdateApkService extends Service {
    private static final String logTag = UpdateApkService.class.getName();

    /**
     * Concatenated directly onto versionDir, so it carries its own leading slash; the same name is
     * tested in CheckRunnable to tell whether this version was already downloaded.
     */
    private final String apkFileName = "/jane.apk";
    private Context context;
    private String updateUrl;
    private String downloadUrl;
    /**
     * Stays null until checkUpdate parses a <ver> tag; the download and install steps both read
     * it.
     */
    private String apkFilePath = null;
    private UpdateReceiver updateReceiver;
    /**
     * Set by the app_exit command and cleared by app_live or a new start; while true, a finished
     * check or download stops the service instead of prompting the app.
     */
    private boolean exiting = false;
    private boolean checkDone = false;
    private boolean updateAvailable = false;
    private String updateInfo = "";
    /**
     * newVersion is the server's <ver> text, clientVersion and updateVersion come from the start
     * intent's extras, saveDir is the update root and versionDir is saveDir plus "/" plus the new
     * version.
     */
    private String newVersion, clientVersion, updateVersion,saveDir,versionDir;
    /**
     * 5 means idle or failed, 3 means UpdateRunnable is downloading, and 4 means the APK is in
     * place; the app_live command branches on it.
     */
    private int downloadState;

    public UpdateApkService() {
        downloadUrl = "";
        saveDir = null;
        versionDir = null;
        newVersion = null;
        clientVersion = "";
        // "0" keeps Long.parseLong in checkUpdate valid, so any positive server version counts as
        // newer when no extra is given.
        updateVersion ="0";
        downloadState = 5;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Null means the service can only be started, not bound; all traffic goes through
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService(this, null);
    }

    /**
     * If external storage is not mounted or the directory cannot be created, saveDir stays null
     * and the service stops before any check is scheduled.
     */
    public void initService(Context ctx, Intent intent) {
        context = ctx;
        checkDone = false;
        updateUrl = "https://updates.example/andupdate/update.php";
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // UpdateApk sends its commands (download, install, exit, app_live) on the service's own
        // action (was "cn.garmevio.updateVersion.UpdateService", which nothing sends).
        intentFilter.addAction("cn.garmevio.services.UpdateApkService");
        // RECEIVER_NOT_EXPORTED exists only from Android 13, and with it broadcasts from other
        // apps do not reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(updateReceiver, intentFilter);
        }
        String dir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) //判断外部存储是否正常挂载
        {
            dir = Environment.getExternalStorageDirectory().getPath() + "/PocoJane/appdata/update";
            File file = new File(dir);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    saveDir = dir;
                }
            } else {
                saveDir = dir;
            }
        }
        if (saveDir == null) {
            exitService();
        } else {
            Log.i(logTag, "onCreateCheckRunnable");
            //延迟2秒检测更新
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //进行版本检测
                    new Thread(new CheckRunnable()).start();
                }
            }, 2000);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start carries the versions to compare; an absent key falls back to the same
        // defaults the constructor uses.
        exiting = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                clientVersion = bundle.getString("app_ver");
                updateVersion = bundle.getString("app_update_ver");
                if (clientVersion == null) {
                    clientVersion = "";
                }
                if (updateVersion == null) {
                    updateVersion = "0";
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class CheckRunnable implements Runnable {
        @Override
        public void run() {
            String osVer = "os_ver=" + android.os.Build.VERSION.RELEASE;
            String updateVer = "update_ver=" + updateVersion;
            String cpu = "cpu=" + android.os.Build.CPU_ABI;
            String clientVer = "client_ver=" + clientVersion;
            // Example: "os_ver=13&update_ver=0&cpu=arm64-v8a&client_ver=1.2", followed by a random
            // value so that no cache on the way can answer with an earlier reply.
            String params = osVer + "&" + updateVer + "&" + cpu + "&" + clientVer;
            // The query is appended to the updateUrl field itself, not to a local copy.
            updateUrl = updateUrl + "?" + params + "&" + "random=" + Math.random();
            Log.i(logTag, "updateUrl:" + updateUrl);
            String result[] = null;
            Log.i(logTag,"CheckRunnable_mCheckUrl");
            checkDone = false;
            result = checkUpdate(updateUrl, updateVersion);
            checkDone = true;
            // "yes" is returned only after a <ver> tag was parsed, so versionDir is already set on
            // this path.
            if (result[0] == "yes") {
                updateAvailable = true;
                updateInfo = result[1];
                // downloadApk renames into this name only after a complete download, so an
                // existing file means the app can be asked to install right away.
                File file = new File(versionDir + apkFileName);
                Log.i(logTag, "apkFile+" + file.getPath());
                if (!exiting) {
                    if (file.exists()) {
                        Log.i(logTag, "queryInstall()+查询安装");
                        sendQueryInstall();
                    } else {
                        Log.i(logTag, "queryUpdate()+检测更新");
                        sendQueryUpdate();
                    }
                    // Returning here keeps the service running until a download, install or exit
                    // command arrives.
                    return;
                }
            } else if (result[0].equals("fail")) {
                Log.i(logTag, "queryUpdate()+检测失败");
                sendUpdateFail();
            } else {
                Log.i(logTag, "queryUpdate()+发送无版本更新广播");
                sendUpdateNo();
            }
            // Reached when there is no update, when the check failed, or when an update exists but
            // the app is exiting; the stop is posted to the main thread.
            Log.i(logTag, "--没有更新，退出服务");
            Message message;
            message = new Message();
            message.what = 2;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Returns {status, info, unused} with status "yes", "no" or "fail". A malformed URL leaves
     * "no", while a non-200 reply, an I/O error or a non-numeric version gives "fail".
     */
    public String[] checkUpdate(String url, String oldVer) {
        String[] result = {"no", "", ""}; //检测结果，更新说明，未使用
        HttpURLConnection httpConn = null;
        BufferedReader buffer = null;
        try {
            URL httpUrl = null;
            InputStream is;
            InputStreamReader in;
            try {
                httpUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.i(logTag,"url error");
            }
            if (httpUrl != null) {
                httpConn = (HttpURLConnection) httpUrl.openConnection();
                httpConn.setRequestMethod("GET");
                httpConn.setDoInput(true);
                httpConn.connect();
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.i(logTag,"connected success");
                    is = httpConn.getInputStream();
                    in = new InputStreamReader(is, "GBK");
                    buffer = new BufferedReader(in);
                    StringBuffer strBuffer = new StringBuffer();
                    String line = null;
                    while ((line = buffer.readLine()) != null) {
                        strBuffer.append(line).append("\n");
                    }
                    buffer.close();
                    in.close();
                    is.close();
                    String strCheck = strBuffer.toString();
                    if (strBuffer != null) {

                        // Only the first <ver>...</ver> pair is used; for "<ver>\n105\n</ver>" the
                        // text between the tags is "\n105\n", which trimNewlines turns into "105".
                        int sTagIndex = strCheck.indexOf("<ver>");
                        int eTagIndex = strCheck.indexOf("</ver>");
                        String str = null;
                        if ((sTagIndex != -1) && (eTagIndex != -1)) {
                            str = strCheck.substring(sTagIndex + 5, eTagIndex);
                            str = trimNewlines(str);
                            newVersion = str;
                            versionDir = saveDir + "/" + str;
                            apkFilePath = versionDir + apkFileName;
                            // "105" against an old version of "0" gives "yes"; "100" against "105"
                            // leaves "no"; a value like "1.2" throws NumberFormatException and is
                            // reported as "fail".
                            if (Long.parseLong(str) > Long.parseLong(oldVer)) {
                                result[0] = "yes";
                            }
                        }

                        sTagIndex = strCheck.indexOf("<url>");
                        eTagIndex = strCheck.indexOf("</url>");
                        if ((sTagIndex != -1) && (eTagIndex != -1)) {
                            str = strCheck.substring(sTagIndex + 5, eTagIndex);
                            downloadUrl = trimNewlines(str);
                        }
                        sTagIndex = strCheck.indexOf("<info>");
                        eTagIndex = strCheck.indexOf("</info>");
                        if ((sTagIndex != -1) && (eTagIndex != -1)) {
                            str = strCheck.substring(sTagIndex + 6, eTagIndex);
                            result[1] = trimNewlines(str);
                        }
                        Log.i(logTag,"CheckRunnable " + result[0] + ", " + result[1] + ", " + downloadUrl);
                    }
                } else {
                    Log.i(logTag,"connected fail:" + httpConn.getResponseCode());
                    result[0] = "fail";
                }
                httpConn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(logTag, "connected has exception:" + e.getMessage());
            result[0] = "fail";
        } catch (NumberFormatException e) {
            Log.i(logTag, "bad version:" + e.getMessage());
            result[0] = "fail";
        } finally {
            // Runs on every path, including an exception in the middle of reading; on the success
            // path the stream and connection were already closed above, so these calls repeat that
            // work.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return result;
    }

    /**
     * Removes one leading "\r", "\n" or "\r\n" and a trailing "\n" and/or "\r" before it. For
     * "\r\n105\r\n" i becomes 2 and m becomes 5, giving "105"; for "\n105\n" i is 1 and m is 4,
     * also "105". Null and empty input are returned as given.
     */
    private String trimNewlines(String src) {
        int i = 0;
        if (src != null) {
            int len = src.length();
            int n = len - 1;
            int m = len;
            if (len != 0) {
                if ((src.charAt(0) == '\r') || (src.charAt(0) == '\n')) {
                    i = 1;
                }
                if ((n > 0) && (src.charAt(1) == '\n') && (src.charAt(0) == '\r')) {
                    i ++;
                }
                // Trailing characters are only looked at when the string is longer than three
                // characters, so "\n5\n" becomes "5\n".
                if (n > 2) {
                    if (src.charAt(n) == '\n') {
                        m = m - 1;
                    }
                    if (src.charAt(n - 1) == '\r') {
                        m = m - 1;
                    }
                }
                if ((i != 0) || (m != len)) {
                    src = src.substring(i, m);
                }
            }
        }
        return src;
    }

    class UpdateRunnable implements Runnable {
        Message message;
        UpdateRunnable(){
            // The message is taken when the runnable is built and starts as what = 1 (failure), so
            // any path that does not reach success reports a failed download.
            message = messageHandler.obtainMessage();
        }
        @Override
        public void run() {
            this.message.what = 1;
            try {
                File path = new File(versionDir);
                if (!path.exists()) {
                    if (path.mkdirs()) {

                    }
                }
                File file = new File(apkFilePath);
                if (file != null) {
                    // A random query suffix is added so each attempt requests a distinct URL; the
                    // field itself grows with every attempt.
                    downloadUrl = downloadUrl + "?" + Math.random();
                    downloadState = 3;
                    if (downloadApk(downloadUrl, file) > 0) {
                        downloadState = 4;
                        message.what = 0;
                    } else {
                        downloadState = 5;
                    }
                }
            } catch (Exception e) {
                downloadState = 5;
                // "can't connect server" is the text downloadApk throws on a 404; any other
                // failure leaves obj null, and the handler then reports the failure without a
                // reason.
                String msg = e.getMessage();
                if (msg != null) {
                    if (msg.equals("No space left on device")) {
                        message.obj = "存储卡空间不足!";
                    } else if (msg.equals("can't connect server")) {
                        message.obj = "连接服务器失败!";
                    }
                }
            }
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Streams into versionDir/jane.tmp and renames it to saveFile only when the length is unknown
     * or every byte arrived. Returns the byte count on success or -1; errors are rethrown to the
     * caller.
     */
    public long downloadApk(String fileUrl, File saveFile) throws Exception {
        int downloadCount = 0;
        int gRate = 0;
        int isSuccess = 0;
        URL url = null;
        HttpURLConnection connection = null;
        InputStream httpIn = null;
        FileOutputStream fot = null;
        try {
            url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "PacificHttpClient");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            // getContentLength gives -1 when the server sends no length, and the completeness test
            // below accepts that case.
            int contentLen = connection.getContentLength();
            if (connection.getResponseCode() == 404) {
                throw new Exception("can't connect server");
            }
            httpIn = connection.getInputStream();
            // Writing to a temp name first means a partial file never appears under the APK name
            // that CheckRunnable treats as a complete download.
            fot = new FileOutputStream(new File(versionDir + "/jane.tmp"), false);
            File fileTemp = new File(versionDir + "/jane.tmp");
            byte buffer[] = new byte[4096];
            int len = 0;
            while ((len = httpIn.read(buffer)) > 0) {
                fot.write(buffer, 0, len);
                downloadCount += len;
                gRate = downloadCount * 100 / contentLen;
                if (gRate % 5 == 0) {

                }
            }
            fot.close();
            // Example: with a length of 10000, reads of 4096, 4096 and 1808 bytes total 10000, so
            // the file is renamed and 10000 is returned; a transfer cut off at 8192 returns -1.
            if (contentLen < 0 || downloadCount == contentLen) {
                fileTemp.renameTo(saveFile);
                isSuccess = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that UpdateRunnable can turn the message into a user-facing reason.
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (httpIn != null) {
                httpIn.close();
            }
            if (fot != null) {
                fot.close();
            }
        }
        if (isSuccess == 1) {
            return downloadCount;
        } else {
            return -1;
        }

    }

    private void startDownload() {
        // Reset before the thread starts; UpdateRunnable raises it to 3 once the download begins.
        downloadState = 5;
        new Thread(new UpdateRunnable()).start();
    }

    /**
     * Runs on the main thread and handles the app's commands, taken from the "cmd" extra.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra("cmd");
            // Commands are matched with contains, so order matters: "app_exit" must be tested
            // before the plain "exit" branch, which it would also match.
            if (cmd.contains("download")) {
                Log.i(logTag,"UpdateReceiver_开始下载最新版的apk");
                startDownload();
            } else if (cmd.contains("install")) {
                Log.i(logTag,"UpdateReceiver_install");
                installApk(apkFilePath);
                // Stopping here ends the process through onDestroy once the installer has been
                // launched.
                exitService();
            } else if (cmd.contains("app_exit")) {
                Log.i(logTag,"UpdateReceiver_app_exit");
                exiting = true;
            } else if (cmd.contains("app_live")) {
                Log.i(logTag,"UpdateReceiver_app_live");
                exiting = false;
                // A finished download is offered again for install; otherwise, once the check is
                // done and no download is running, the app is asked again about an update or the
                // service stops when there is none.
                if (downloadState == 4) {
                    sendQueryInstall();
                } else if (checkDone && downloadState != 3) {
                    if (updateAvailable) {
                        sendQueryUpdate();
                    } else {
                        exitService();
                    }
                }
            } else if (cmd.contains("exit")) {
                Log.i(logTag,"UpdateReceiver_exit");
                Message message;
                message = new Message();
                message.what = 2;
                messageHandler.sendMessage(message);
            }
        }

    }

    private void installApk(String apkPath) {
        // The activity is started from a service context, which requires FLAG_ACTIVITY_NEW_TASK;
        // the package-archive MIME type routes the intent to the system installer.
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        Uri apkUri = Uri.fromFile(new File(apkPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // from Android 7 a file:// link may not leave the app: the installer gets a content:// one it may read
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * All replies go to the same MainActivity action, and the receiving side tells them apart by
     * the "cmd" extra.
     */
    private void sendQueryInstall() {
        Intent intent = new Intent();
        intent.setAction("cn.garmevio.jane.MainActivity");
        intent.putExtra("cmd", "query_install");
        context.sendBroadcast(intent);
    }

    private void sendQueryUpdate() {
        Intent intent = new Intent();
        intent.setAction("cn.garmevio.jane.MainActivity");
        intent.putExtra("cmd", "query_update");
        // Carries the <info> text and the new version string taken from the last check.
        intent.putExtra("info", updateInfo);
        intent.putExtra("ver",newVersion);
        context.sendBroadcast(intent);
    }

    private void sendUpdateFail() {
        Intent intent = new Intent();
        intent.setAction("cn.garmevio.jane.MainActivity");
        intent.putExtra("cmd", "update_fail");
        context.sendBroadcast(intent);
    }

    private void sendUpdateNo() {
        Intent intent = new Intent();
        intent.setAction("cn.garmevio.jane.MainActivity");
        intent.putExtra("cmd", "update_no");
        context.sendBroadcast(intent);
    }

    /**
     * stopSelf leads to onDestroy, which unregisters the receiver and ends the process.
     */
    private void exitService() {
        Log.i(logTag,"--UpdateApkService stop()--");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering can throw if the receiver is not registered, which is caught here so
            // that destruction still continues.
            context.unregisterReceiver(updateReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Kills the whole process hosting the service, along with anything else running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Created while the service instance is built on the main thread, so handleMessage runs there.
     * what 0 means download done, 1 means download failed and 2 means stop.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // When the app is away, the service just stops; the APK stays on disk, so the
                    // next check finds it and asks to install.
                    if (exiting) {
                        exitService();
                    } else {
                        sendQueryInstall();
                    }
                    break;
                case 1:
                    // With obj "连接服务器失败!" the text becomes "更新下载失败,连接服务器失败!"; with null or empty
                    // obj it becomes "更新下载失败.".
                    String info = (String) msg.obj;
                    String infoStr = "更新下载失败";
                    if (info != null && info.length() > 0) {
                        infoStr += "," + info;
                    } else {
                        infoStr += ".";
                    }
                    Intent intent = new Intent();
                    // UpdateApk listens on the MainActivity action, like the other replies (was
                    // "cn.garmevio.jane").
                    intent.setAction("cn.garmevio.jane.MainActivity");
                    intent.putExtra("cmd", "download_fail");
                    intent.putExtra("info", infoStr);
                    context.sendBroadcast(intent);
                    exitService();
                    break;
                case 2:
                    Log.i(logTag,"--没有更新退出更新服务--");
                    exitService();
                    break;
                default:
                    // Any unknown code also stops the service.
                    exitService();
            }
        }
    };
}
