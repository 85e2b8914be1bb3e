/*
 * Checked exception, through IllegalAccessException, raised when a download queue is already
 * running.
 */
package cn.garmevio.poloader.exception;

/**
 * @title 【异常】下载队列已经开始
 */

public class QueuePoloaderInProgressException extends IllegalAccessException {

    public QueuePoloaderInProgressException() {
        super("queue download is already in progress");
    }

}
