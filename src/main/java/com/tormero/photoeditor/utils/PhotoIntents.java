/*
 * Launches the picture-related activities: the camera, the Google Photos picker, and the crop,
 * cutout and mosaic editors. Each editor gets the image path under its own extra key and is
 * started for a result. captureFromCamera fills the static cameraPhoto record with the file the
 * camera is told to write, and copyCameraPhoto later returns a copy of it, so it yields null until
 * a capture has been started. The two picker methods share request code 52, so one result handler
 * receives both.
 */
package com.tormero.photoeditor.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lb.library.ToastUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CropActivity;
import com.tormero.photoeditor.activity.CutoutActivity;
import com.tormero.photoeditor.activity.MosaicActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.Photo;

import java.io.File;
import java.util.Date;

/**
 * 관련된 Intent 열기를 담당합니다.
 */
public class PhotoIntents {

    /**
     * One shared record for the whole process; each capture overwrites its fields instead of
     * creating a new object.
     */
    private static Photo cameraPhoto;

    public static Photo copyCameraPhoto() {
        if (cameraPhoto == null) return null;
        // Only these five fields are copied onto a fresh Photo, so changes to the returned object
        // do not reach the shared record, and other Photo fields keep their defaults.
        Photo photo = new Photo();
        photo.setData(cameraPhoto.getData());
        photo.setDateTaken(cameraPhoto.getDateTaken());
        photo.setLastModify(cameraPhoto.getLastModify());
        photo.setBucketId(cameraPhoto.getBucketId());
        photo.setBucketName(cameraPhoto.getBucketName());
        return photo;
    }

    public static void openCutoutEditor(Activity activity, String imagePath, int cutoutType, int requestCode) {
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("CUTOUT_PATH", imagePath);
        intent.putExtra("CUTOUT_TYPE", cutoutType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void captureFromCamera(AppCompatActivity activity) {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // When no app handles the capture intent, the method does nothing and cameraPhoto keeps
        // its previous values.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File cameraImagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera");
            long time = System.currentTimeMillis();
            // The file name comes from the current time formatted by ImageFileNameFormat, and that
            // same time fills dateTaken and lastModify.
            String outputImageName = (ImageFileNameFormat.createImageNameFormat().format(new Date(time)) + ".jpg");
            File outputImage = new File(cameraImagesDir, outputImageName);
            if (!cameraImagesDir.exists()) {
                cameraImagesDir.mkdirs();
            }
            // The record is filled before the camera starts, so it stays set even if the user
            // cancels.
            if (cameraPhoto == null) {
                cameraPhoto = new Photo();
            }
            cameraPhoto.setData(outputImage.getAbsolutePath());
            cameraPhoto.setDateTaken(time);
            cameraPhoto.setLastModify(time);
            cameraPhoto.setBucketId(cameraImagesDir.getAbsolutePath().toLowerCase().hashCode());
            cameraPhoto.setBucketName("Camera");
            Uri photoURI;
            // From Android N a file Uri cannot be passed to another app, so the file goes through
            // FileProvider under the package name plus ".authorities.fileprovider", with read
            // access granted. Earlier versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".authorities.fileprovider", outputImage);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoURI = Uri.fromFile(outputImage);
            }
            // "output" is the value of MediaStore.EXTRA_OUTPUT, which tells the camera where to
            // save the full picture.
            takePictureIntent.putExtra("output", photoURI);
            activity.startActivityForResult(takePictureIntent, 16);
        }
    }

    public static void pickFromGooglePhotos(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Naming the Google Photos picker component makes the start throw when that app is
            // missing; the catch turns that into a toast.
            intent.setClassName("com.google.android.apps.photos",
                    "com.google.android.apps.photos.picker.external.ExternalPickerActivity");
            activity.startActivityForResult(intent, 52);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(activity,
                    activity.getString(AppResources.StringRes.pickerOpenFailed));
        }
    }

    public static void openCropEditorFromFragment(BaseFragment fragment, String imagePath, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CropActivity.class);
        intent.putExtra("CROP_PATH", imagePath);
        // Starting through the fragment delivers the result to the fragment's own
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickMultipleFromGooglePhotos(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setClassName("com.google.android.apps.photos",
                    "com.google.android.apps.photos.picker.external.ExternalPickerActivity");
            activity.startActivityForResult(intent, 52);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(activity,
                    activity.getString(AppResources.StringRes.pickerOpenFailed));
        }
    }

    public static void openCropEditor(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("CROP_PATH", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMosaicEditor(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, MosaicActivity.class);
        intent.putExtra("MOSAIC_PATH", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

}
