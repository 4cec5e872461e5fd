/*
 * Robolectric tests of intrusion records, built on the register, pinScreen, type, next and waitFor
 * helpers inherited from LockTestBase. The shadow camera makes takePicture return a real JPEG. The
 * @Before method resets the LoginRecordManager singleton and its static listeners and sets up one
 * front camera with permission, so each test starts with no records. One test covers switching
 * detection on and the sample record; the other covers a wrong PIN with detection off and then on,
 * its list row and thumbnail, the detail screen, and deletion.
 */
package com.calculator.privacy.vault.intrusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.SlideSwitch;
import com.calculator.privacy.vault.view.BaseLockActivity;
import com.calculator.privacy.vault.view.IntrusionDetectionActivity;
import com.calculator.privacy.vault.view.LoginRecordDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/** A wrong PIN leaves a record that the vault lists, shows and deletes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = IntrusionDetectionTest.JpegCamera.class)
public class IntrusionDetectionTest extends LockTestBase {

    /** A front camera that hands over a real 40x30 JPEG, as a device's does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands for, handed back to the callback as the platform does.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank bitmap compressed to JPEG, so the decoding code gets a genuine 40x30 image;
            // the tests later check width 40 and height 30.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the jpeg callback is called; shutter and raw are ignored.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Before
    public void frontCamera() throws Exception {
        // Reflection clears the private static instance so getInstance builds a fresh manager, and
        // listeners left by an earlier test are dropped.
        Field instance = LoginRecordManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginRecordManager.listeners.clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Replaces any camera list with a single front-facing camera at id 0.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, front);
    }

    private static ActivityController<IntrusionDetectionActivity> detectionScreen() {
        // Another vault screen is showing, so this one does not lock.
        BaseLockActivity.startedCount = 1;
        ActivityController<IntrusionDetectionActivity> controller =
                Robolectric.buildActivity(IntrusionDetectionActivity.class).setup();
        // Lets posted work finish before the caller inspects the screen's views.
        idle();
        return controller;
    }

    @Test
    public void switchingOnAddsTheSampleOnceAndSeeingItClearsTheRedPoint() {
        String user = register("1234");
        // Marks detection as allowed for this user through the raw preference key before the
        // screen reads it.
        AppPreferences.getInstance().mEditor.putBoolean(user + "_isOpenDetectionAllowed", true).commit();
        ActivityController<IntrusionDetectionActivity> controller = detectionScreen();
        SlideSwitch detectSwitch = controller.get().findViewById(R.id.detect_switch);
        // The first click turns detection on and adds exactly one record, the sample, which the
        // list then shows.
        detectSwitch.performClick();
        idle();
        assertTrue(LoginRecordManager.isEnabled());
        RecyclerView list = controller.get().findViewById(R.id.record_list);
        assertEquals(1, list.getAdapter().getItemCount());

        // Switching off and on again must not add a second sample, so the record count stays at 1.
        detectSwitch.performClick();
        detectSwitch.performClick();
        idle();
        assertEquals(1, LoginRecordManager.getInstance().getRecords().size());
        // Leaving the screen brings the unread count to 0, and the user's shot-sample flag reads
        // false afterwards.
        controller.pause().stop();
        assertEquals(0, LoginRecordManager.getInstance().getUnreadCount());
        assertFalse(AppPreferences.getInstance().isShotSample(user));
    }

    @Test
    public void wrongPinIsRecordedListedAndDeleted() throws Exception {
        String user = register("1234");
        // The registered PIN is 1234, so 5555 is wrong; with detection still off, it leaves no
        // record.
        type(pinScreen(), "5555", true);
        assertEquals(0, LoginRecordManager.getInstance().getRecords().size());

        AppPreferences.getInstance().setOpenDetection(user, true);
        // The same wrong PIN with detection on leaves a record, and the first row shows the typed
        // code in the intrusion_fake_code text.
        type(pinScreen(), "5555", true);
        IntrusionDetectionActivity screen = detectionScreen().get();
        RecyclerView list = screen.findViewById(R.id.record_list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals(screen.getString(R.string.intrusion_fake_code, "5555"),
                ((TextView) row.itemView.findViewById(R.id.record_pin_code)).getText().toString());
        ImageView thumbnail = row.itemView.findViewById(R.id.record_photo);
        // The thumbnail may arrive later, so waitFor polls until it holds a bitmap 40 pixels wide,
        // the size of the shadow's JPEG.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 40);

        row.itemView.performClick();
        // next returns the activity the row click started, which must be the detail screen.
        Intent open = next(screen);
        assertEquals(LoginRecordDetailActivity.class.getName(), open.getComponent().getClassName());
        LoginRecordDetailActivity detail = Robolectric.buildActivity(LoginRecordDetailActivity.class, open).setup().get();
        ImageView photo = detail.findViewById(R.id.record_photo);
        // The detail screen shows the same photo; a height of 30 matches the shadow's JPEG.
        assertEquals(30, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        // Delete asks for confirmation; clicking btn_p on that dialog finishes the screen and
        // removes the only record.
        detail.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(0, LoginRecordManager.getInstance().getRecords().size());
    }
}
