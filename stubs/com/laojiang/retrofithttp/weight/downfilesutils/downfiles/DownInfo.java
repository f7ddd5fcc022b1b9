package com.laojiang.retrofithttp.weight.downfilesutils.downfiles;

/**
 * Replacement of the downloader's DownInfo (com.laojiang.retrofithttp): called members only.
 * <p>
 * What a finished download reports; the app reads nothing of it.
 */
public class DownInfo {
}
