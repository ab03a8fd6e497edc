package com.jalvinor.zhang.calligraphy.util.oss

/**
 * Callbacks of one download, both called on a background thread.
 */
interface DownloadCallback<T> {
    /**
     * current of total bytes written so far; total is -1 when the server gives no length.
     */
    fun onProgress(current: Long, total: Long) {}

    /**
     * The finished result, or null when the download failed.
     */
    fun onComplete(result: T?)
}
