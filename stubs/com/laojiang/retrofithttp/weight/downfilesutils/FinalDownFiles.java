package com.laojiang.retrofithttp.weight.downfilesutils;

import android.content.Context;
import android.os.Handler;

import com.laojiang.retrofithttp.weight.downfilesutils.action.FinalDownFileResult;
import com.laojiang.retrofithttp.weight.downfilesutils.downfiles.DownInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Replacement of the downloader FinalDownFiles (com.laojiang.retrofithttp): called members only.
 * <p>
 * Constructing it starts the download: the url is fetched with OkHttp on a background thread
 * into the output file, and the result callbacks run on the main thread.
 */
public class FinalDownFiles {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mMainHandler;
    private final FinalDownFileResult mResult;

    /**
     * @param overwrite  true: download even if the output file exists; false: an existing output
     *                   file is reported as downloaded at once
     * @param context    any context (its main looper receives the callbacks)
     * @param url        what to download
     * @param outputPath the file to write
     * @param result     the callbacks
     */
    public FinalDownFiles(boolean overwrite, Context context, String url, String outputPath,
                          FinalDownFileResult result) {
        mMainHandler = new Handler(context.getMainLooper());
        mResult = result;
        File file = new File(outputPath);
        if (!overwrite && file.exists()) {
            succeed(new DownInfo());
            return;
        }
        new Thread(() -> download(url, file), "FinalDownFiles").start();
    }

    /**
     * 后台线程：下载并写入文件
     */
    private void download(String url, File file) {
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                succeed(new DownInfo());
            }
        } catch (Exception e) {
            file.delete();
            mMainHandler.post(() -> mResult.onStop());
        }
    }

    private void succeed(DownInfo info) {
        mMainHandler.post(() -> {
            mResult.onSuccess(info);
            mResult.onCompleted();
        });
    }
}
