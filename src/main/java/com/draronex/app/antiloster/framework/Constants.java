/*
 * Places recordings and pictures in folders under an "antiloster" directory at the root of
 * external storage.
 */
package com.draronex.app.antiloster.framework;

import android.os.Environment;

import java.io.File;

/**
 * Where recordings and pictures are kept.
 */
public class Constants {

    /**
     * Evaluated once, when the class is loaded; for a storage root R the folders are
     * R/antiloster/audio and R/antiloster/image. Nothing here creates them.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "antiloster";

    public static final String AUDIO_PATH = ROOT_PATH + File.separator + "audio";

    public static final String IMAGE_PATH = ROOT_PATH + File.separator + "image";
}
