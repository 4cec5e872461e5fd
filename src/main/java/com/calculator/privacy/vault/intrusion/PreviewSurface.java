/*
 * A SurfaceView that serves as the front camera's preview target. takePicture finds the first
 * front-facing camera, opens it on this view's holder, starts the preview and requests one JPEG.
 * On any failure it returns false at once, so the caller can fall back.
 */
package com.calculator.privacy.vault.intrusion;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The (tiny) preview the front camera draws on while it takes an intruder's photo.
 */
public final class PreviewSurface extends SurfaceView {

    public PreviewSurface(Context context) {
        super(context);
    }

    /**
     * Opens the front camera on this preview and takes one JPEG; the camera is released before
     * the callback. False when there is no front camera or it cannot be used.
     */
    boolean takePicture(boolean mute, final Camera.PictureCallback callback) {
        int front = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first front-facing index; -1 means none was found.
        for (int i = 0; i < Camera.getNumberOfCameras() && front == -1; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
            }
        }
        if (front == -1) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open(front);
            camera.setPreviewDisplay(getHolder());
            // The preview must be running before takePicture; a failure in any of these steps
            // lands in the catch below.
            camera.startPreview();
            if (mute) {
                // Only turns the shutter sound off; with mute false the device's default sound
                // stays.
                camera.enableShutterSound(false);
            }
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    taken.release();
                    callback.onPictureTaken(data, taken);
                }
            });
            return true;
        } catch (IOException | RuntimeException e) {
            // The camera is busy, refused or the preview is not ready.
            if (camera != null) {
                camera.release();
            }
            return false;
        }
    }
}
