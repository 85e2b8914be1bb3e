/*
 * Runs download work as a started Android service. Each command intent names an action, and
 * onStartCommand takes a task, a task list or a task id from its extras and hands it to a
 * PoloadManager. The manager is created in onCreate with a listener that turns each of its eight
 * callbacks into a broadcast limited to this app's package, carrying the extras that
 * PoloadReceiver reads back. Completion also calls onDownloadComplete, a hook for subclasses,
 * before its broadcast is sent. onBind returns null, so clients drive the service only through
 * start intents, and onDestroy closes the manager.
 */
package cn.garmevio.poloader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.garmevio.poloader.PoloadManager;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.exception.QueuePoloaderInProgressException;
import cn.garmevio.poloader.listener.PoloadListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 下载任务执行容器
 */

public class PoloadService extends Service {

    /**
     * Created in onCreate, which the framework runs before any onStartCommand. Every command and
     * callback shares it, and onDestroy closes it.
     */
    private PoloadManager poloadManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the framework can pass when it recreates a sticky service, skips to
        // the return without doing anything.
        if (intent != null) {
            final String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    // The task arrives as a Parcelable under extra_task_builder, and a missing
                    // extra is skipped without notice.
                    case "cn.garmevio.poload.service.action_insert_new_task":
                        final Task task
                                = intent.getParcelableExtra("cn.garmevio.poload.service.extra_task_builder");
                        if (task != null) {
                            poloadManager.addTask(task);
                        }
                        break;
                    // A restartTask failure shows up only as a printed stack trace. No error
                    // broadcast is sent from here.
                    case "cn.garmevio.poload.service.action_start":
                        Task restartTask = intent.getParcelableExtra("cn.garmevio.poload.service.extra_task_builder");
                        if (restartTask != null) {
                            try {
                                poloadManager.restartTask(restartTask);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "cn.garmevio.poload.service.action_resume":
                        // Command intents must carry extra_task_id as an int. A value put as a
                        // long reads as the default 0 and the command is skipped, even though the
                        // event broadcasts carry the id as a long.
                        int resumeTaskId = intent.getIntExtra("cn.garmevio.poload.service.extra_task_id", 0);
                        if (resumeTaskId > 0) {
                            try {
                                // Resume goes through dispatchTask, and as with restart, an
                                // IOException is only printed.
                                poloadManager.dispatchTask(resumeTaskId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "cn.garmevio.poload.service.action_pause":
                        int pauseTaskId = intent.getIntExtra("cn.garmevio.poload.service.extra_task_id", 0);
                        if (pauseTaskId > 0) {
                            // Pausing a single task takes effect only for a positive id and sends
                            // nothing back from this branch.
                            poloadManager.pauseTask(pauseTaskId);
                        }
                        break;
                    // The file-deletion flag defaults to true, so an intent without the extra
                    // passes true to deleteTask.
                    case "cn.garmevio.poload.service.action_delte":
                        int deleteTaskId = intent.getIntExtra("cn.garmevio.poload.service.extra_task_id", 0);
                        boolean isDeleteTaskFile = intent.getBooleanExtra("cn.garmevio.poload.service.extra_is_delete_task_file", true);
                        if (deleteTaskId > 0) {
                            poloadManager.deleteTask(deleteTaskId, isDeleteTaskFile);
                        }
                        break;
                    // Both actions read a Parcelable list under extra_task_builders. If
                    // startQueueTasks throws QueuePoloaderInProgressException, the same tasks go
                    // to startTasks, so either action works whether or not a queue is running.
                    case "cn.garmevio.poload.service.action_start_queue":
                    case "cn.garmevio.poload.service.action_add_tasks_to_queue":
                        ArrayList<Task> tasks
                                = intent.getParcelableArrayListExtra("cn.garmevio.poload.service.extra_task_builders");
                        if (tasks != null) {
                            try {
                                poloadManager.startQueueTasks(2, tasks);
                            } catch (QueuePoloaderInProgressException e) {
                                // 队列已在运行时直接加入任务
                                poloadManager.startTasks(tasks);
                            }

                        }
                        break;
                    // Queue-wide pause and resume read no extras.
                    case "cn.garmevio.poload.service.action_pause_queue":
                        poloadManager.pause();
                        break;
                    case "cn.garmevio.poload.service.action_resume_queue":
                        poloadManager.resume();
                        break;
                    // Sends a single Parcelable task to startTask. action_insert_new_task, by
                    // contrast, passes its task to addTask.
                    case "cn.garmevio.poload.service.action_add_task_to_queue":
                        Task queueTask = intent.getParcelableExtra("cn.garmevio.poload.service.extra_task_builder");
                        if (queueTask != null) {
                            poloadManager.startTask(queueTask);
                        }
                        break;
                    // The queue variants from here on read the same int id extra and skip values
                    // that are not positive, as the direct task commands do.
                    case "cn.garmevio.poload.service.action_add_task_to_queue_by_id":
                        int queueTaskId = intent.getIntExtra("cn.garmevio.poload.service.extra_task_id", 0);
                        if (queueTaskId > 0) {
                            poloadManager.startTaskById(queueTaskId);
                        }
                        break;
                    case "cn.garmevio.poload.service.action_pause_task_in_queue":
                        int queuePauseTaskId = intent.getIntExtra("cn.garmevio.poload.service.extra_task_id", 0);
                        if (queuePauseTaskId > 0) {
                            poloadManager.pauseQueuedTask(queuePauseTaskId);
                        }
                        break;
                    case "cn.garmevio.poload.service.action_delte_task_in_queue":
                        int queueDeleteTaskId = intent.getIntExtra("cn.garmevio.poload.service.extra_task_id", 0);
                        // The delete flag default of true matches the direct delete action.
                        boolean isQueueDeleteTaskFile = intent.getBooleanExtra("cn.garmevio.poload.service.extra_is_delete_task_file", true);
                        if (queueDeleteTaskId > 0) {
                            poloadManager.deleteQueuedTask(queueDeleteTaskId, isQueueDeleteTaskFile);
                        }
                        break;
                    case "cn.garmevio.poload.service.action_start_queue_for_dao":
                        // The priority extra defaults to 4 and goes to startQueue as its second
                        // argument. If a queue is already running, nothing starts, and an intent
                        // with the queue-running action is broadcast to this package instead.
                        int priority = intent.getIntExtra("cn.garmevio.poload.service.extra_priority", 4);
                        try {
                            poloadManager.startQueue(2, priority);
                        } catch (QueuePoloaderInProgressException ignored) {
                            sendPackageBroadcast(new Intent("cn.garmevio.poload.service.broadcast_queue_poloder_running"));
                        }
                        break;
                }
            }
        }

        // Returns Service's default start mode, under which the system recreates the service after
        // its process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The null check keeps a repeated call from replacing a manager that commands already use.
        if (poloadManager == null) {
            poloadManager = new PoloadManager(this);

            // Each callback builds an intent named for its event, with extra_task_id as a long.
            // All callbacks except onStart also add the file name under extra_task_url, plus their
            // own extras, using the keys that PoloadReceiver reads.
            poloadManager.setListener(new PoloadListener() {
                @Override
                public void onStart(long taskId, boolean isResumable, long contentLength, long bytesRead) {
                    // onStart sends no file name, so receivers see null for it.
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_start");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    intent.putExtra("cn.garmevio.poload.service.extra_is_resume", isResumable);
                    intent.putExtra("cn.garmevio.poload.service.extra_content_length", contentLength);
                    intent.putExtra("cn.garmevio.poload.service.extra_bytes_read", bytesRead);
                    sendPackageBroadcast(intent);
                }

                @Override
                public void onPause(long taskId, String fileName) {
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_pause");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    intent.putExtra("cn.garmevio.poload.service.extra_task_url", fileName);
                    sendPackageBroadcast(intent);
                }

                @Override
                public void onProcess(long taskId, String fileName, double progress) {
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_process");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    // Progress goes out as a double under extra_percent.
                    intent.putExtra("cn.garmevio.poload.service.extra_percent", progress);
                    intent.putExtra("cn.garmevio.poload.service.extra_task_url", fileName);
                    sendPackageBroadcast(intent);
                }

                @Override
                public void onDownloadFinish(long taskId, String fileName) {
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_download_finish");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    intent.putExtra("cn.garmevio.poload.service.extra_task_url", fileName);
                    sendPackageBroadcast(intent);
                }

                @Override
                public void onRebuildStart(long taskId, String fileName) {
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_rebuild_start");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    intent.putExtra("cn.garmevio.poload.service.extra_task_url", fileName);
                    sendPackageBroadcast(intent);
                }

                @Override
                public void onRebuildFinish(long taskId, String fileName) {
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_rebuild_finish");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    intent.putExtra("cn.garmevio.poload.service.extra_task_url", fileName);
                    sendPackageBroadcast(intent);
                }

                @Override
                public void onComplete(long taskId, String fileName, String filePath) {
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_complete");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    intent.putExtra("cn.garmevio.poload.service.extra_task_url", fileName);
                    intent.putExtra("cn.garmevio.poload.service.extra_file_path", filePath);
                    // The subclass hook runs before the broadcast, on whatever thread the manager
                    // calls onComplete from, so slow work there delays the completion broadcast.
                    onDownloadComplete(filePath);
                    sendPackageBroadcast(intent);
                }

                @Override
                public void onError(long taskId, String fileName, int errorCode) {
                    Intent intent = new Intent("cn.garmevio.poload.service.broadcast_error");
                    intent.putExtra("cn.garmevio.poload.service.extra_task_id", taskId);
                    intent.putExtra("cn.garmevio.poload.service.extra_task_url", fileName);
                    intent.putExtra("cn.garmevio.poload.service.extra_error_code", errorCode);
                    sendPackageBroadcast(intent);
                }
            });
        }
    }

    /**
     * 每个下载成功的文件回调，供子类调用自定义处理流程
     * @param filePath 下载好后文件路径
     */
    protected void onDownloadComplete(String filePath) {}

    private void sendPackageBroadcast(Intent intent) {
        // setPackage restricts delivery to receivers in this app, which matches PoloadReceiver's
        // not-exported registration.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service is driven only by start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager created in onCreate. The field still points at the closed instance
        // afterwards.
        poloadManager.close();
    }

}
