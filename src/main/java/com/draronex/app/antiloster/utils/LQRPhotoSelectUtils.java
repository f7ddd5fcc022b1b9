package com.draronex.app.antiloster.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one photo from the album or the camera, optionally cropped, as a file of this app.
 * <p>
 * The picker, camera and crop screens are started from the activity; their results must be
 * handed to {@link #attachToActivityForResult}. Only results of requests this instance started
 * are taken. Photos are written to the app's external Pictures folder and shared with the camera
 * and crop apps through the FileProvider "&lt;package&gt;.fileprovider" (on Android 7 and later).
 * When no crop screen exists the photo is delivered uncropped.
 */
public class LQRPhotoSelectUtils {

    /**
     * These codes must differ from the activity's other request codes, because results are matched
     * to this instance by code alone.
     */
    private static final int REQ_TAKE_PHOTO = 10001;
    private static final int REQ_SELECT_PHOTO = 10002;
    private static final int REQ_ZOOM_PHOTO = 10003;

    /**
     * Receives the photo: the file and a content (or file) uri of it.
     */
    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }

    private final Activity mActivity;
    private final PhotoSelectListener mListener;
    private final boolean mShouldCrop;

    /** Request code of the screen started last and not answered yet, 0 if none. */
    private int mPendingRequest;
    /** Where the camera writes. */
    private File mCameraFile;
    private Uri mCameraUri;
    /** Where the crop screen writes. */
    private File mCropFile;
    private Uri mCropUri;

    /**
     * @param activity   starts the screens and receives their results
     * @param listener   called with the photo
     * @param shouldCrop true to let the user crop the photo first
     */
    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
        mActivity = activity;
        mListener = listener;
        mShouldCrop = shouldCrop;
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // Each photo gets a new file, so an earlier delivered file is not overwritten.
        mCameraFile = newPictureFile();
        mCameraUri = uriOf(mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // Without write permission the camera cannot store the photo at a FileProvider uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQ_TAKE_PHOTO);
    }

    /**
     * 从相册选择
     */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQ_SELECT_PHOTO);
    }

    /**
     * Handles the results of the camera, album and crop screens; a cancelled screen ends the
     * request without a photo.
     */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests pass through; a repeated result after the request was cleared
        // is ignored too.
        if (requestCode != mPendingRequest) {
            return;
        }
        // Cleared before the result code is checked, so a cancelled screen also ends the request.
        mPendingRequest = 0;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                // Delivered now when cropping is off or no crop screen exists; a started crop
                // delivers later, under REQ_ZOOM_PHOTO.
                if (!(mShouldCrop && crop(mCameraUri))) {
                    mListener.onFinish(mCameraFile, mCameraUri);
                }
                break;
            case REQ_SELECT_PHOTO:
                Uri picked = data == null ? null : data.getData();
                // A picked image belongs to another app, so it is copied into a file of this app
                // before delivery.
                if (picked == null || (mShouldCrop && crop(picked))) {
                    break;
                }
                File copy = copyToPictureFile(picked);
                if (copy != null) {
                    mListener.onFinish(copy, uriOf(copy));
                }
                break;
            case REQ_ZOOM_PHOTO:
                // Only the crop file is delivered; the camera file, if any, stays on disk.
                mListener.onFinish(mCropFile, mCropUri);
                break;
            default:
                break;
        }
    }

    private void start(Intent intent, int requestCode) {
        // Only the latest request is pending; starting a crop from a result replaces the camera or
        // album code.
        mPendingRequest = requestCode;
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Crops the picture; false when no crop screen is installed.
     */
    private boolean crop(Uri input) {
        // Replaced even when no crop screen is found; they are read only after a crop result.
        mCropFile = newPictureFile();
        mCropUri = uriOf(mCropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
        // The grant flags cover the clip data too, so the crop screen may write the output uri.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mCropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without this check startActivity would throw ActivityNotFoundException on devices
        // without a crop screen.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            return false;
        }
        start(intent, REQ_ZOOM_PHOTO);
        return true;
    }

    /**
     * Copies a picked image into a new picture file; null if it cannot be read.
     */
    private File copyToPictureFile(Uri uri) {
        File file = newPictureFile();
        // Any failure, also a stream that cannot be opened, deletes the partial file and yields
        // null.
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            Logger.e("copy picked photo failed: " + e);
            file.delete();
            return null;
        }
    }

    /**
     * A new file &lt;external files&gt;/Pictures/&lt;millis&gt;.jpg.
     */
    private File newPictureFile() {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The result is ignored: mkdirs is false for a folder that already exists.
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    private Uri uriOf(File file) {
        // A file uri handed to another app throws FileUriExposedException from Android 7; the
        // authority must match the provider declared for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
