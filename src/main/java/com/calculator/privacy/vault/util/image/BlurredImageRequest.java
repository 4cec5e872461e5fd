/*
 * Produces a blurred version of a hidden file's thumbnail for display through ImageLoader. The
 * loader calls loadBitmap on its worker thread, which reads the thumbnail through VaultFiles and
 * runs a RenderScript blur into a new bitmap. showDrawable then runs on the main thread and
 * prepares an AnimatorPhotoView with the file before the image is set.
 */
package com.calculator.privacy.vault.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.VaultFiles;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;

public final class BlurredImageRequest extends ImageLoader.ImageAction {

    private HideFileBean source;

    public BlurredImageRequest(ImageView imageView, HideFileBean hideFileBean) {
        // The suffix gives the blurred image its own cache key and view tag, apart from any key
        // equal to the bare uuid.
        super(imageView, hideFileBean.uuid + "blur");
        this.source = hideFileBean;
    }

    @Override
    public final void showPlaceholder() {
        view.setImageResource(R.drawable.album_default_head);
    }

    @Override
    public final void showDrawable(Drawable drawable) {
        if (view instanceof AnimatorPhotoView) {
            ((AnimatorPhotoView) view).setRotatable(source);
        }
        super.showDrawable(drawable);
    }

    @Override
    public final Bitmap loadBitmap() {
        Bitmap bitmap = null;
        if (source.getPlainFile().exists() || source.getThumbnailFile().exists()) {
            bitmap = VaultFiles.getThumbnail(source);
        }
        // Without a thumbnail the result is null. Below API 17, where ScriptIntrinsicBlur is
        // unavailable, the unblurred thumbnail is returned.
        if (bitmap == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return bitmap;

        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(CalculatorApplication.getInstance());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            rs.destroy();
            return bitmap;
        }
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        blur.setRadius(7f);
        blur.setInput(allIn);
        blur.forEach(allOut);
        allOut.copyTo(outBitmap);

        // The input is recycled because only the blurred copy is returned and cached.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        rs.destroy();

        return outBitmap;
    }
}
