package com.laojiang.retrofithttp.weight.downfilesutils.action;

import com.laojiang.retrofithttp.weight.downfilesutils.downfiles.DownInfo;

/**
 * Replacement of the downloader's FinalDownFileResult (com.laojiang.retrofithttp): called members
 * only.
 * <p>
 * Callbacks of one download, all on the main thread and all optional to override:
 * {@link #onLoading} while bytes arrive, then either {@link #onSuccess} followed by
 * {@link #onCompleted}, or {@link #onError} followed by {@link #onStop}.
 */
public class FinalDownFileResult {

    /**
     * 下载进度
     *
     * @param readLength  bytes received so far
     * @param countLength total bytes, -1 when the server does not say
     */
    public void onLoading(long readLength, long countLength) {
    }

    /** The file is complete. */
    public void onSuccess(DownInfo info) {
    }

    /** Last call of a download that succeeded. */
    public void onCompleted() {
    }

    /** The download failed; a partly written file has been deleted. */
    public void onError(Throwable e) {
    }

    /** Last call of a download that failed. */
    public void onStop() {
    }
}
