/*
 * Downloads one chunk of a task's URL on its own thread and appends the bytes to that chunk's file
 * under the task directory. run opens the connection (with a Range header when the chunk has an
 * end offset), copies the stream, feeds a ConnectionWatchDog on every read, and reports each
 * read's byte count to the Poloader. State codes go to the loader through syncProgress: 0 for a
 * null connection, 138 for a failed connect, 1 for an I/O error while copying, 2 for a malformed
 * URL and 4 for cancel. The running flag keeps cancel and the copy-error path from both reporting
 * a state.
 */
package cn.garmevio.poloader;

import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.FileUtils;
import cn.garmevio.poloader.watcher.Connection;
import cn.garmevio.poloader.watcher.ConnectionWatchDog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Worker线程
 */
public class Worker extends Thread implements Connection {
    private final TaskInfo task;
    private final Poloader loader;
    /**
     * 当前运行的分段，每一个Worker都负责下载一个分段
     */
    private final ChunkInfo chunk;
    /**
     * 新建一只看门狗
     */
    private ConnectionWatchDog watchDog;
    /**
     * 返回当前任务是否在运行
     */
    private boolean running = true;

    /**
     * The listener argument is the Poloader that receives progress, state codes and the
     * chunk-finished callback.
     */
    public Worker(TaskInfo task, ChunkInfo chunk, Poloader listener) {
        this.task = task;
        this.chunk = chunk;
        this.loader = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        int bytesNumReaded = 0;
        long contentLength = 0L;
        byte[] b = new byte[1024];
        URL url;
        try {
            url = new URL(task.url);
            try {
                /* 建立连接阶段的异常统一上报为138 */
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    if (connection == null) {
                        reportState(0);
                        return;
                    }
                    // A value of 0 means no timeout in HttpURLConnection, so neither the connect
                    // nor a read gives up on its own.
                    connection.setConnectTimeout(0);// 设定长连接的连接时间，以毫秒为单位
                    connection.setReadTimeout(0);// 设定读响应的等待时间，以毫秒为单位
                    // An endOffset of 0 sends no Range header, so the whole resource is requested;
                    // otherwise begin 0 and end 1023 give "bytes=0-1023", an inclusive range of
                    // 1024 bytes.
                    if (chunk.endOffset != 0L) {
                        connection.setRequestProperty("Range", "bytes=" + chunk.beginOffset + "-" + chunk.endOffset);// 设置Range
                    }
                    connection.connect();// THIS IS ACTION!
                    contentLength = connection.getContentLength();// chunk's Length
                    // For a 416 response getInputStream would throw, so the error stream is read
                    // instead.
                    if (connection.getResponseCode() == 416) {
                        inputStream = connection.getErrorStream();
                    } else {
                        inputStream = connection.getInputStream();
                    }
                } catch (IOException e) {
                    reportState(138);
                    return;
                }
                watchDog = new ConnectionWatchDog(100, 5000, this);
                watchDog.start();
                File f = new File(FileUtils.getChunkPath(task.dirPath, String.valueOf(chunk.chunkId)));
                // Opened in append mode, so bytes are added after whatever the chunk file already
                // holds rather than replacing it.
                fileOutputStream = new FileOutputStream(f, true);
                /* 拷贝数据，用一个更新任务 */
                while (!this.isInterrupted() &&
                        (bytesNumReaded = inputStream.read(b)) > 0) {
                    watchDog.feed();
                    fileOutputStream.write(b, 0, bytesNumReaded);// 更新接收数据
                    reportProgress(bytesNumReaded);
                }
                fileOutputStream.flush();
                watchDog.interrupt();
                connection.disconnect();
                // An interrupted copy loop also ends here, so the loader is told the chunk is
                // finished only when the stream ran out without an interrupt.
                if (!this.isInterrupted()) {
                    loader.onChunkFinished(chunk);
                }
            } catch (SocketTimeoutException e) {
                cancel();
            } catch (IOException e) {
                // Clearing running first makes a later cancel call do nothing, so only state 1 is
                // reported.
                running = false;
                if (watchDog != null) watchDog.interrupt();
                if (connection != null) connection.disconnect();
                reportState(1);
            } finally {
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            reportState(2);
        }
    }

    /**
     * Every state code is sent with this worker's task id.
     */
    private void reportState(int state) {
        loader.syncProgress(task.taskId, state);
    }

    private void reportProgress(int bytesNumReaded) {
        loader.updateProgress(task.taskId, bytesNumReaded);
    }

    @Override
    public void cancel() {
        // The guard makes cancel report state 4 at most once, and not at all after the copy-error
        // path has already cleared running.
        if (running) {
            watchDog.interrupt();
            running = false;
            reportState(4);
        }
    }
}
