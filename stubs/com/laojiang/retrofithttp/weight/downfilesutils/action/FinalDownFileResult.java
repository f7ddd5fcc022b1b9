package com.laojiang.retrofithttp.weight.downfilesutils.action;

import com.laojiang.retrofithttp.weight.downfilesutils.downfiles.DownInfo;

/**
 * Replacement of the downloader's FinalDownFileResult (com.laojiang.retrofithttp): called members
 * only.
 * <p>
 * Callbacks of one download, all on the main thread and all optional to override: either
 * {@link #onSuccess} followed by {@link #onCompleted}, or {@link #onStop}.
 */
public class FinalDownFileResult {

    /** The file is complete. */
    public void onSuccess(DownInfo info) {
    }

    /** Last call of a download that succeeded. */
    public void onCompleted() {
    }

    /** The download failed; a partly written file has been deleted. */
    public void onStop() {
    }
}
