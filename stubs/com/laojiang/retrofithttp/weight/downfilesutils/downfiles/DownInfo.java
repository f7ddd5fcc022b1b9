package com.laojiang.retrofithttp.weight.downfilesutils.downfiles;

/**
 * Replacement of the downloader's DownInfo (com.laojiang.retrofithttp): called members only.
 * <p>
 * What a finished download reports: the url, the file it was saved to and its length.
 */
public class DownInfo {

    private final String url;
    private final String savePath;
    private final long countLength;

    public DownInfo(String url, String savePath, long countLength) {
        this.url = url;
        this.savePath = savePath;
        this.countLength = countLength;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    /** Bytes written to the file. */
    public long getCountLength() {
        return countLength;
    }
}
