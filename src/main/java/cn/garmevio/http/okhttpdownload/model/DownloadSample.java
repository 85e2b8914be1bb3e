/*
 * Wraps one download described by a DownloadingInfo and relays the downloader's lifecycle and
 * progress callbacks to a caller-supplied listener and to an optional list of extra listeners.
 * start builds an inner DownloaderLoadingListener, passes it to Downloader.download together with
 * the info, and keeps the returned task. Each callback goes first to loadingListener and then to
 * the non-null entries of listeners, and any exception a listener throws is swallowed. When the
 * download reports onFinish, the wrapper also notifies the DownLoaderNextTaskListener given to
 * start, which is how a batch such as MutilDownloadSample learns it may move on. Equality depends
 * only on the wrapped info.
 */
package cn.garmevio.http.okhttpdownload.model;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.okhttpdownload.core.DownLoaderTask;
import cn.garmevio.http.okhttpdownload.core.Downloader;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownLoaderNextTaskListener;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;

import java.util.List;

public class DownloadSample {
    private Downloader downloader;
    private DownloadingInfo info;
    private DownloaderLoadingListener loadingListener;
    /**
     * Handle returned by Downloader.download; it is overwritten on each successful start call.
     */
    private DownLoaderTask task;
    /**
     * Extra listeners that receive every callback after loadingListener; each fan-out loop is
     * skipped while this is null and holds lock while iterating.
     */
    private List<DownloaderLoadingListener> listeners;
    private Object lock;
    /**
     * Gate for start: the constructor sets it true, and while it is false start does nothing and
     * returns false.
     */
    private boolean started;

    /**
     * Receives onNextTask after onFinish; each start call replaces it.
     */
    private DownLoaderNextTaskListener nextTaskListener;
    /**
     * The listener most recently handed to the downloader; each start call builds a new one.
     */
    private DownloaderLoadingListener innerListener;

    /**
     * loadingListener may be null, because every callback checks it before use; started is set
     * true here, so the first start call proceeds.
     */
    public DownloadSample(Downloader downloader, DownloadingInfo info, DownloaderLoadingListener loadingListener) {
        this.downloader = downloader;
        this.info = info;
        this.loadingListener = loadingListener;
        this.started = true;
    }

    public DownloadingInfo getInfo() {
        return info;
    }

    /**
     * Returns true after handing the download to the downloader, or false without touching the
     * downloader when started is false. The next-task listener is stored before download is
     * called, so any callback, even one fired from inside download, already sees it.
     */
    public boolean start(DownLoaderNextTaskListener nextTaskListener) {
        boolean res = true;
        if (started) {
            this.nextTaskListener = nextTaskListener;
            // Every callback follows one pattern: forward to loadingListener, then to each
            // non-null entry of listeners, with each call in its own try so that an exception is
            // dropped and the remaining listeners still run.
            innerListener = new DownloaderLoadingListener() {
                @Override
                public void onStart(DownloadingInfo downloadingInfo) {
                    // Lifecycle callbacks log the info id under a fixed tag; the two progress
                    // callbacks do not log.
                    PLog.verbose("EEEEEE", "onStart=>" + downloadingInfo.getId());
                    if (loadingListener != null)
                        try {
                            loadingListener.onStart(downloadingInfo);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        // Because iteration holds lock, a change to listeners made under the same
                        // lock cannot happen in the middle of the loop.
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onStart(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(DownloadingInfo downloadingInfo) {
                    PLog.verbose("EEEEEE", "onSuccess=>" + downloadingInfo.getId());
                    if (loadingListener != null)
                        try {
                            loadingListener.onSuccess(downloadingInfo);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onSuccess(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFail(DownloadingInfo downloadingInfo, int i) {
                    PLog.verbose("EEEEEE", "onFail=>" + downloadingInfo.getId());
                    if (loadingListener != null)
                        try {
                            loadingListener.onFail(downloadingInfo, i);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onFail(downloadingInfo, i);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onProgress(DownloadingInfo downloadingInfo, int i, long l, long l1) {
                    if (loadingListener != null)
                        try {
                            loadingListener.onProgress(downloadingInfo, i, l, l1);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onProgress(downloadingInfo, i, l, l1);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPreProgress(DownloadingInfo downloadingInfo, int i, long l, long l1) {
                    if (loadingListener != null)
                        try {
                            loadingListener.onPreProgress(downloadingInfo, i, l, l1);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onPreProgress(downloadingInfo, i, l, l1);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPreSuccess(DownloadingInfo downloadingInfo) {
                    PLog.verbose("EEEEEE", "onPreSuccess=>" + downloadingInfo.getId());
                    if (loadingListener != null)
                        try {
                            loadingListener.onPreSuccess(downloadingInfo);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onPreSuccess(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPreFail(DownloadingInfo downloadingInfo, int i) {
                    PLog.verbose("EEEEEE", "onPreFail=>" + downloadingInfo.getId());
                    if (loadingListener != null)
                        try {
                            loadingListener.onPreFail(downloadingInfo, i);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onPreFail(downloadingInfo, i);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish(DownloadingInfo downloadingInfo) {
                    PLog.verbose("EEEEEE", "onFinish=>" + downloadingInfo.getId());
                    if (loadingListener != null)
                        try {
                            loadingListener.onFinish(downloadingInfo);
                        } catch (Exception e) {
                        }
                    if (listeners != null) {
                        synchronized (lock) {
                            for (DownloaderLoadingListener item : listeners) {
                                if (item != null) {
                                    try {
                                        item.onFinish(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    // Only onFinish advances to the next task, and only after every listener has
                    // been told; onSuccess and onFail on their own do not trigger it.
                    if (DownloadSample.this.nextTaskListener != null)
                        try {
                            DownloadSample.this.nextTaskListener.onNextTask();
                        } catch (Exception e) {
                        }
                }
            };
            // The task returned here replaces any task from an earlier start.
            task = downloader.download(info, true, innerListener);
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadSample) {
            DownloadSample s = (DownloadSample) o;
            if (info != null && info.equals(s.info)) {
                return true;
            }
        }
        return false;
    }
}
