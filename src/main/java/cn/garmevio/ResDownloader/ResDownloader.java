/*
 * Fetches a remote resource list over HTTP, filters it into the resources that are available, and
 * downloads queued resources one at a time on a worker thread. Listener callbacks and completion
 * hooks are posted through handler. Subclasses supply the list parsing, filtering, per-resource
 * download and the lifecycle hooks. startDownload loads allRes if needed, enqueue adds the
 * resource to queue and starts the single DownloadRunnable, and that worker loops through
 * pollNextQueued, ensureLocalFile, downloadResource and removeFromQueue, then posts the batch
 * hooks. The queue is guarded by synchronizing on queue itself, and the one-time list load is
 * guarded by lock. syncRes is a separate blocking path: it fetches altListUrl or listUrl and
 * downloads missing entries on the calling thread.
 */
package cn.garmevio.ResDownloader;

import android.os.Handler;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.resource.ResBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public abstract class ResDownloader {

    /**
     * ensureLocalFile treats a thumb path that contains this directory as already local, and
     * stores thumbnails under it.
     */
    protected String localDir;
    /**
     * Prefix joined to a relative thumb path to build its download URL.
     */
    protected String remoteDir;
    protected String listUrl;
    /**
     * When set, syncRes uses it in place of listUrl; loadResList always uses listUrl.
     */
    protected String altListUrl;

    /**
     * Passed to getResByTypes and isExcluded by getAvailableRes.
     */
    protected int[] typeFilter;

    protected Handler handler;

    /**
     * Stays null until loadResList gets a parsed list; startDownload loads it before enqueueing.
     */
    protected ArrayList<ResBase> allRes;
    /**
     * The last result size from getAvailableRes; onCountChanged fires only when this changes.
     */
    protected int lastCount;

    /**
     * Holds resources waiting for or in download; it is also the lock for all queue access, so it
     * must be non-null before enqueue runs.
     */
    protected ArrayList<ResBase> queue;
    protected ArrayList<OnDownloadListener> downloadListeners;

    /**
     * Lets concurrent loadResList calls fetch the list only once.
     */
    protected Object lock;

    /**
     * Count shown in onProgress and onFinish. It is set to the queue size when a worker starts,
     * grows with each later enqueue, and goes back to 0 after a batch if no new worker is running.
     */
    int queuedCount;
    int doneCount;

    /**
     * isUpdate is false when called from loadResList and true when called from syncRes; a null
     * result means no list.
     */
    protected abstract ArrayList<ResBase> parseList(InputStream is, boolean isUpdate);
    protected abstract void onListParsed(ArrayList<ResBase> arr);
    protected abstract void onSyncBegin();
    protected abstract void onCountChanged(ResBase[] allres);
    protected abstract ResBase[] getResByTypes(int[] types);
    protected abstract void onListUpdated(ResBase[] arr);
    protected abstract void onUpdateFinished();

    protected abstract boolean isExcluded(ResBase res, int[] typeFilter);
    /**
     * syncRes passes a resource id as the argument.
     */
    protected abstract boolean isDownloaded(int index);
    protected abstract void onSingleDownloaded(ResBase res);
    /**
     * In the queue path it runs on the worker thread with the shared progressCallback; syncRes
     * passes null.
     */
    protected abstract boolean downloadResource(ResBase res, ProgressCallback processCallback);
    protected abstract void onBatchDownloaded(ResBase[] batch, int count);

    private class DownloadRunnable implements Runnable {
        /**
         * enqueue sets this to true before starting the thread, so a second enqueue does not start
         * another worker.
         */
        public boolean running;
        ResDownloader owner = ResDownloader.this;

        @Override
        public void run() {
            running = true;
            owner.doneCount = 0;
            final ArrayList<ResBase> tmp = new ArrayList<>();
            while (true) {
                final ResBase res = owner.pollNextQueued();
                // The loop ends when no entry in state 1 is left, so resources enqueued during the
                // batch are picked up by the same run.
                if (res == null) break;
                // 2: 下载中
                res.state = 2;
                // onStart is posted to the handler thread, not called on the worker.
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int i, count;
                        count = owner.downloadListeners.size();
                        for (i = 0; i < count; i++) {
                            owner.downloadListeners.get(i).onStart(res);
                        }
                    }
                });
                // One callback object serves all downloads, so its tag must point at the current
                // resource before each download.
                owner.progressCallback.tag = res;
                boolean bSuccess;
                // The thumbnail is fetched first; if that fails the resource is marked failed and
                // downloadResource is never called.
                if (true == owner.ensureLocalFile(res)) {
                    bSuccess = owner.downloadResource(res, owner.progressCallback);
                } else {
                    bSuccess = false;
                }
                // 3: 下载成功，4: 下载失败
                res.state = bSuccess ? 3 : 4;
                // Success or failure, the entry leaves the queue, so this loop does not retry
                // failed resources.
                owner.removeFromQueue(res.id);
                owner.doneCount++;
                if (bSuccess) {
                    tmp.add(res);
                    // The subclass hook runs on the worker thread, while listeners get onSuccess
                    // through the handler.
                    owner.onSingleDownloaded(res);
                    owner.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int i, count;
                            count = owner.downloadListeners.size();
                            for (i = 0; i < count; i++) {
                                owner.downloadListeners.get(i).onSuccess(res);
                            }
                        }
                    });
                }
            }
            final ResBase[] arr = tmp.toArray(new ResBase[tmp.size()]);
            // Taken on the worker when the batch ends; the posted block reports this value.
            final int total = owner.queuedCount;
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    owner.onUpdateFinished();
                    int i, count;
                    // The available list is refreshed before onBatchDownloaded, which may also
                    // fire onCountChanged.
                    owner.getAvailableRes();
                    owner.onBatchDownloaded(arr, total);
                    count = owner.downloadListeners.size();
                    for (i = 0; i < count; i++) {
                        owner.downloadListeners.get(i).onFinish(arr, total);
                    }
                    synchronized (owner.queue) {
                        // If enqueue has started a new worker by the time this block runs, the
                        // count is kept for that batch.
                        if (!running) {
                            owner.queuedCount = 0;
                        }
                    }
                }
            });
            // Cleared only after the final post is queued; an enqueue after this point starts a
            // new thread.
            running = false;
        }
    }

    public interface OnGetDownloadListListener {
        void onListReady(ResBase[] res);
    }
    protected OnGetDownloadListListener getDownloadListListener;
    public void setGetDownloadListListener(OnGetDownloadListListener listener) {
        this.getDownloadListListener = listener;
    }

    public interface OnDownThumbListener {
        void onThumbDownloaded(boolean isFromWebp, ResBase res, int theme_id);
    }
    protected OnDownThumbListener downThumbListener;
    public void setDownThumbListener(OnDownThumbListener listener) {
        this.downThumbListener = listener;
    }

    public interface OnDownloadListener {
        void onStart(ResBase res);
        void onSuccess(ResBase res);
        void onFinish(ResBase[] batch, int totalCount);
        void onProgress(ResBase res, int progress, int queued);
    }

    public void addDownloadListener(OnDownloadListener listener) {
        if (listener != null) {
            downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(OnDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    /**
     * If allRes is null, the list is loaded on a new thread and res is enqueued only when the load
     * produced a list; otherwise the request is dropped without notice.
     */
    public void startDownload(final ResBase res) {
        if (allRes == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadResList();
                    if (allRes != null) {
                        enqueue(res);
                    }
                }
            }).start();
        } else {
            enqueue(res);
        }
    }

    /**
     * Returns the first entry in state 1, in insertion order; entries in other states are skipped.
     */
    private ResBase pollNextQueued() {
        synchronized (queue) {
            int count = queue.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ResBase res = queue.get(i);
                    // 1: 排队等待下载
                    if (res.state == 1) {
                        return res;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with the matching id.
     */
    private void removeFromQueue(int id) {
        synchronized (queue) {
            int count = queue.size();
            for (int i = 0; i < count; i++) {
                ResBase res = queue.get(i);
                if (res.id == id) {
                    queue.remove(i);
                    break;
                }
            }
        }
    }

    private DownloadRunnable downloadRunnable = new DownloadRunnable();
    /**
     * Resources are matched by id. A duplicate is ignored with no listener call. For example,
     * enqueuing A on an idle downloader sets queuedCount to 1 and starts the worker; enqueuing B
     * while it runs raises queuedCount to 2.
     */
    private void enqueue(ResBase res) {
        boolean dup = false;
        synchronized (queue) {
            int count = queue.size();
            for (int i = 0; i < count; i++) {
                ResBase tmp = queue.get(i);
                if (res.id == tmp.id) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                res.state = 1;
                queue.add(res);
                queuedCount++;
            }
            if (!dup && !downloadRunnable.running) {
                queuedCount = queue.size();
                downloadRunnable.running = true;
                new Thread(downloadRunnable).start();
            }
        }
    }

    private ProgressCallback progressCallback = new ProgressCallback() {
        @Override
        public void onProgress(final int percent) {
            // tag holds the resource set by the worker just before downloadResource.
            final ResBase res = (ResBase) tag;
            // Read on the calling thread when the progress arrives, then handed to the posted
            // block.
            final int queued = queuedCount;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int i, count;
                    count = downloadListeners.size();
                    for (i = 0; i < count; i++) {
                        downloadListeners.get(i).onProgress(res, percent, queued);
                    }
                }
            });
        }
    };
    public abstract class ProgressCallback {

        public Object tag;
        public abstract void onProgress(int percent);
    }

    public boolean ensureLocalFile(ResBase res) {
        boolean bRet = false;
        // Only thumbType 1 with a non-null thumb is handled; any other resource returns false.
        if (res != null && res.thumb != null && res.thumbType == 1) {
            String url = (String) res.thumb;
            if (url.indexOf(this.localDir) != -1) {
                bRet = true;
            } else if (!hasParentSegment((String) res.thumb)) {
                url = (String) res.thumb;
                String real_url = this.remoteDir + url;
                // For example, "a/b.png" downloads from remoteDir + "a/b.png" into localDir +
                // "a/b.img"; "a/b" with no dot becomes localDir + "a/b.img".
                int extStartIndex = url.lastIndexOf('.');
                String localFile;
                if (extStartIndex != -1) {
                    localFile = this.localDir + url.substring(0, extStartIndex) + ".img";
                } else {
                    localFile = this.localDir + url + ".img";
                }
                File parent = new File(localFile).getParentFile();
                // Creates the sub-folders of the relative path before the file is written.
                if (parent != null) parent.mkdirs();
                if (this.downloadToFile(real_url, localFile, null)) {
                    // The thumb now points to the local file, so a later call takes the localDir
                    // branch.
                    res.thumb = localFile;
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    private static boolean hasParentSegment(String name) {
        // Splits on both forward and back slashes: "a/../b" returns true, "a..b" returns false.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    public boolean downloadToFile(String url, String target, ProgressCallback callback) {
        boolean bSuccess = false;
        if (url != null && target != null) {
            // The existing file length is compared with Content-Length below. When they are equal
            // nothing is written, but the call still counts as success.
            long localFileLength = 0;
            boolean localFileExists = false;
            File f = new File(target);
            if (f.exists()) {
                localFileLength = f.length();
                localFileExists = true;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                conn.setDoInput(true);
                conn.connect();
                // Only HTTP 200 counts as success; any other code returns false.
                if (conn.getResponseCode() == 200) {
                    // getContentLength returns -1 when the header is missing, so an existing file
                    // never matches and is written again.
                    long fileLength = conn.getContentLength();
                    // 本地文件已存在且大小一致时不重复下载
                    if (!localFileExists || localFileLength != fileLength) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024 * 10];
                        int len;
                        long length = 0;
                        FileOutputStream out = null;
                        try {
                            // Opening the stream truncates the target, so a partial earlier file
                            // is replaced, not appended.
                            out = new FileOutputStream(target);
                            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                                length += len;
                                out.write(buffer, 0, len);
                                if (callback != null) {
                                    // Percent is bytes so far times 100 over the full length; 5120
                                    // of 20480 bytes gives 25.
                                    callback.onProgress((int) (length * 100 / fileLength));
                                }
                            }
                        } finally {
                            if (out != null) {
                                out.close();
                            }
                            buf.close();
                            is.close();
                        }
                    }
                    bSuccess = true;
                }
            } catch (Exception e) {
                // Network and IO errors are only logged and give false.
                PLog.verbose(e.getMessage());
            }
        }
        return bSuccess;
    }

    final ResBase[] loadResList() {
        File file = new File(this.localDir);
        // Returns null if localDir neither exists nor can be created.
        if (file.exists() || file.mkdirs()) {
            synchronized (this.lock) {
                if (this.allRes == null) {
                    ArrayList<ResBase> arr = null;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(
                            this.listUrl + "?random=" + Math.random()).openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(20000);
                        conn.setReadTimeout(20000);
                        conn.setDoInput(true);
                        conn.connect();
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            arr = this.parseList(is, false);
                            is.close();
                        }
                    } catch (Exception e) {

                    }
                    // On any failure arr is still null, so allRes stays null and a later call
                    // tries again.
                    this.allRes = arr;
                }
            }

            return getAvailableRes();
        } else {
            return null;
        }
    }

    public ResBase[] getAvailableRes() {
        ResBase[] tmp;
        // Returns null, not an empty array, before the list is loaded.
        if (this.allRes == null) return null;

        ResBase res;
        ArrayList<ResBase> arr = new ArrayList<>();
        int count = this.allRes.size();
        if (count > 0) {
            // If getResByTypes returns null, nothing is added and the result is empty.
            ResBase[] reserved = this.getResByTypes(typeFilter);
            if (reserved != null) {
                int reservedCount = reserved.length;
                boolean isVip;
                boolean isReserved;
                /* 找出符合条件的资源，过滤掉已下载过的套版 */
                for (int i = 0; i < count; i++) {
                    res = this.allRes.get(i);
                    isReserved = false;
                    // An entry is left out only when a matching local entry is available; a match
                    // that is not available stays in the candidates.
                    for (int j = 0; j < reservedCount; j++) {
                        if (res.id == reserved[j].id) {
                            if (reserved[j].isAvailable()) {
                                /* 此条资源已下载 */
                                isReserved = true;
                            }
                            break;
                        }
                    }
                    if (!isReserved && !isExcluded(res, typeFilter)) {
                        isVip = res.isAvailable();
                        if (isVip) {
                            // Finished downloads go back to state 0 when the list is rebuilt.
                            if (res.state == 3) {
                                res.state = 0;
                            }
                            arr.add(res);
                        }
                    }
                }
            }
        }

        tmp = arr.toArray(new ResBase[arr.size()]);
        // lastCount starts at 0, so an empty first result fires nothing; going from 5 to 4 fires
        // onCountChanged, and 5 to 5 does not.
        if (lastCount != tmp.length) {
            lastCount = tmp.length;
            this.onCountChanged(tmp);
        }
        return tmp;
    }

    /**
     * 同步资源：
     * 获取远端资源列表，下载本地没有或本地不可用的资源
     */
    final void syncRes() {
        // All network work in this method blocks the calling thread.
        String listUrl = this.altListUrl;
        if (listUrl == null) {
            listUrl = this.listUrl;
        }
        ArrayList<ResBase> tmp = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                listUrl + "?random=" + Math.random()).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                tmp = this.parseList(is, true);
                is.close();
            }
        } catch (Exception e) {

        }

        // If the fetch or parse failed, no hooks run at all.
        if (tmp != null) {
            this.onListParsed(tmp);
            final ArrayList<ResBase> downloadList = new ArrayList<>();
            ResBase res;
            boolean isReserved;
            boolean isVip;
            int count = tmp.size();
            // Null asks for every type; the result must be non-null because its length is read
            // next.
            ResBase[] reserved = this.getResByTypes(null);
            int reservedCount = reserved.length;
            for (int i = 0; i < count; i++) {
                res = tmp.get(i);
                // Here the flag stays true unless a matching local entry is available, so true
                // means the entry needs downloading.
                isReserved = true;
                for (int j = 0; j < reservedCount; j++) {
                    if (res.id == reserved[j].id) {
                        if (reserved[j].isAvailable()) {
                            /* 此条资源已下载 */
                            isReserved = false;
                        }
                        break;
                    }
                }
                if (isReserved) {
                    // Type 1 entries must also report isAvailable; entries of any other type are
                    // always kept.
                    isVip = res.type == 1 ? res.isAvailable() : true;
                    if (isVip) {
                        downloadList.add(res);
                    }
                }
            }

            this.onSyncBegin();

            count = downloadList.size();
            for (int i = 0; i < count; i++) {
                res = downloadList.get(i);
                // Type 1 gets its thumbnail and then downloadResource with no progress callback.
                // Type 2 gets only its thumbnail, and only when isDownloaded is false for its id.
                if (res.type == 1 && true == this.ensureLocalFile(res)) {
                    if (true == this.downloadResource(res, null)) {
                        this.onSingleDownloaded(res);
                    }
                }
                if (res.type == 2 && !isDownloaded(res.id) && true == this.ensureLocalFile(res)) {
                    this.onSingleDownloaded(res);
                }
            }

            // The list includes entries whose download failed, not only those that succeeded.
            final ResBase[] arr = downloadList.toArray(new ResBase[downloadList.size()]);
            // Both hooks run on the handler thread, onListUpdated first.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    onListUpdated(arr);
                    onUpdateFinished();
                }
            });
        }
    }
}
