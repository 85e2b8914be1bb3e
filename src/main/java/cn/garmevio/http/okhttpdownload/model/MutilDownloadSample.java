/*
 * Runs a batch of DownloadSample downloads, moving them from a pending queue into a running list
 * capped at five and sorting them into finished or failed lists according to their info state.
 * onNextTask drives the batch: it is handed to each started sample, which calls it back on
 * onFinish, and while status is 0 its first pass seeds the queue with every sample. Each pass
 * sorts the running samples, and then dispatchNext either starts one pending sample or, once every
 * sample is accounted for, reports overall success or failure. Sample starts and listener
 * callbacks are posted to the main thread through a Handler.
 */
package cn.garmevio.http.okhttpdownload.model;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownLoaderNextTaskListener;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.core.listener.MutilDownloaderLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MutilDownloadSample implements DownLoaderNextTaskListener {
    private String tag = MutilDownloadSample.class.getSimpleName();
    /**
     * Not filled in this file; onNextTask copies it into the queue, and its size is the batch
     * total.
     */
    List<DownloadSample> samples = new ArrayList<>();
    private List<DownloadSample> finishedSamples = new ArrayList<>();
    private List<DownloadSample> failedSamples = new ArrayList<>();
    private ConcurrentLinkedQueue<DownloadSample> pendingSamples = new ConcurrentLinkedQueue<>();
    private List<DownloadSample> runningSamples = new ArrayList<>();
    MutilDownloaderLoadingListener listener;
    private String message = "";
    /**
     * 0 at first, 1 once a sample is dispatched or progress is reported, 2 after a failure, and 3
     * once every sample has finished with none failed.
     */
    private int status = 0;
    private Object lock = new Object();
    private Object runningLock = new Object();
    /**
     * Java monitors are reentrant, so this flag, not lock, is what makes a nested onNextTask call
     * on the same thread return without dispatching.
     */
    private boolean dispatching;
    /**
     * The posted runnable reads this field when it runs, so it reports the latest value, not a
     * snapshot.
     */
    private int currentProgress;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Turns per-sample events into batch-level calls: failures report onFail with code -1,
     * progress reports a combined percentage, and the other callbacks do nothing.
     */
    private DownloaderLoadingListener innerListener = new DownloaderLoadingListener() {
        @Override
        public void onStart(DownloadingInfo downloadingInfo) {
        }

        @Override
        public void onSuccess(DownloadingInfo downloadingInfo) {

        }

        @Override
        public void onFail(DownloadingInfo downloadingInfo, int i) {
            // A single failing sample marks the whole batch failed, reporting 0 failed out of the
            // sample count; the failure report from dispatchNext uses -2 instead.
            status = 2;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFail(MutilDownloadSample.this, 0, samples.size(), -1);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(DownloadingInfo downloadingInfo, int i, long l, long l1) {
            int finishedProgress = 0;
            long finishedBytes = 0;        //完成了多少字节
            long allBytes = 0;      //总共有多少

            if (samples != null && samples.size() > 0) {
                for (int j = 0; j < samples.size(); j++) {
                    DownloadSample item = samples.get(j);
                    if (item != null) {
                        // State 2 is what onNextTask treats as finished. Samples in that state
                        // count as fully done in finishedBytes and finishedProgress.
                        if (item.getInfo().getState() != 2) {
                            finishedBytes += item.getInfo().getCurrentSize();
                            finishedProgress += item.getInfo().getProgress();
                        } else {
                            finishedBytes += item.getInfo().getTotalSize();
                            finishedProgress += 100;
                        }
                        allBytes += item.getInfo().getTotalSize();
                    }
                }
                // With more than five samples the per-sample percentages are averaged; otherwise
                // the byte totals are used. For example, six samples at 100, 100, 50, 0, 0 and 0
                // percent give 250 / 6 = 41. Three samples of 100, 200 and 300 bytes, with 50
                // bytes of the first done and the second finished, give 250 / 600 * 100 = 41.
                if (samples.size() > 5) {
                    currentProgress = finishedProgress / samples.size();
                } else {
                    // Float division keeps a ratio below 1 from truncating to 0 before it is
                    // scaled. When nothing is downloaded and every total is 0, 0f / 0 is NaN, and
                    // the int cast gives 0.
                    currentProgress = (int) ((float) finishedBytes / allBytes * 100);
                }
            }
            // Every progress event sets status to 1, even after an earlier failure has set it to
            // 2.
            status = 1;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onProgress(MutilDownloadSample.this, currentProgress);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onPreProgress(DownloadingInfo downloadingInfo, int i, long l, long l1) {

        }

        @Override
        public void onPreSuccess(DownloadingInfo downloadingInfo) {
        }

        @Override
        public void onPreFail(DownloadingInfo downloadingInfo, int i) {
            // Handled exactly like onFail.
            status = 2;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFail(MutilDownloadSample.this, 0, samples.size(), -1);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onFinish(DownloadingInfo downloadingInfo) {
        }
    };

    /**
     * Called only from onNextTask while lock is held. When fewer than five samples are running,
     * each call starts at most one pending sample; when the queue is empty, the call instead
     * checks whether the batch is done.
     */
    private void dispatchNext() {
        if (runningSamples.size() < 5) {
            if (pendingSamples.size() > 0) {
                final DownloadSample sample = pendingSamples.poll();

                if (sample != null) {
                    status = 1;
                    // The sample goes into the running list before its start is posted, so its
                    // slot counts at once, even before start has run.
                    runningSamples.add(sample);
                    PLog.verbose("IIIII", "进行下一个任务=>" + sample.getInfo().getName());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread. This object becomes the sample's next-task
                            // listener, so the sample's onFinish calls onNextTask again.
                            sample.start(MutilDownloadSample.this);
                        }
                    });
                }
            } else {
                final int finished = finishedSamples.size();
                final int failed = failedSamples.size();
                int running = runningSamples.size();
                final int total = samples.size();
                // Example: a total of 4 with 3 finished and 1 failed gives 4 >= 4, and with
                // nothing running it reports 1 failed out of 4.
                if (finished + failed >= total) {
                    if (running == 0) {
                        if (failed > 0) {
                            status = 2;
                            if (listener != null) {
                                PLog.verbose("IIIII", "下载失败");
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onFail(MutilDownloadSample.this, failed, total, -2);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } else {
                            status = 3;
                            if (listener != null) {
                                PLog.verbose("IIIII", "下载成功");
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onSuccess(MutilDownloadSample.this, finished, total);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } else {
            // At the cap nothing starts; pending samples wait until a running sample finishes and
            // calls onNextTask.
            PLog.verbose("IIIII", "已达到最大的下载数量：" + runningSamples.size());
        }
    }

    @Override
    public void onNextTask() {
        synchronized (lock) {
            if (!dispatching) {
                dispatching = true;
                synchronized (runningLock) {
                    // The queue is filled only on the first pass, while status is still 0 and
                    // nothing is queued or running; later passes skip this because dispatching has
                    // changed status.
                    if (status == 0 && pendingSamples.isEmpty() && runningSamples.isEmpty()) {
                        pendingSamples.addAll(samples);
                    }
                    // Running samples in state 2 move to the finished list and those in state 3 to
                    // the failed list, and removing them frees their slots; samples in other
                    // states stay running. contains uses DownloadSample.equals, so equal info is
                    // never listed twice.
                    Iterator<DownloadSample> iterator = runningSamples.iterator();
                    while (iterator.hasNext()) {
                        DownloadSample item = iterator.next();
                        if (item != null) {
                            if (item.getInfo().getState() == 2) {
                                if (!finishedSamples.contains(item)) {
                                    finishedSamples.add(item);
                                }
                                try {
                                    iterator.remove();
                                } catch (Exception e) {
                                }
                            } else if (item.getInfo().getState() == 3) {
                                if (!failedSamples.contains(item)) {
                                    failedSamples.add(item);
                                }
                                try {
                                    iterator.remove();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // Runs inside lock but after runningLock has been released.
                dispatchNext();
                dispatching = false;
            }
        }
    }
}
