/*
 * Pager with one page per LoginRecord, showing the record's time, a text built from its password
 * field, and its photo. Each page is inflated and filled in instantiateItem, and the photo is
 * decoded there synchronously through LoginRecordManager. Because getItemPosition always returns
 * POSITION_NONE, every notifyDataSetChanged rebuilds all pages.
 */
package com.calculator.privacy.vault.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.intrusion.LoginRecord;
import com.calculator.privacy.vault.intrusion.LoginRecordManager;

import java.util.List;

public final class IntrusionPagerAdapter extends PagerAdapter {
    /**
     * Public and not copied; getCount needs it to be non-null.
     */
    public List<LoginRecord> records;

    public IntrusionPagerAdapter(List<LoginRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view serves as its own key object, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LoginRecord record = records.get(position);
        // Inflated without a parent and added to the container below, so the page view is not
        // attached during inflation.
        View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.detect_detail,
                null);
        ImageView photoView = (ImageView) pageView.findViewById(R.id.record_photo);
        TextView timeView = (TextView) pageView.findViewById(R.id.record_time);
        TextView pinCodeView = (TextView) pageView.findViewById(R.id.record_pin_code);
        // A null record still adds the layout as a blank page.
        if (record != null) {
            timeView.setText(record.getDate().toLocaleString());

            // The password "-1" and "fingerprint" each select a fixed string resource; any other
            // value is formatted into intrusion_fake_code.
            if (record.password.equals("-1")) {
                pinCodeView.setText(container.getContext().getString(R.string.intrusion_sample_fake_code));
            } else if (record.password.equals("fingerprint")) {
                pinCodeView.setText(container.getContext().getString(R.string.finger_print_error));
            } else {
                pinCodeView.setText(container.getContext().getString(R.string.intrusion_fake_code, record.password));
            }
            Bitmap bitmap = null;
            String path = record.path;
            // A null or empty path skips decoding, and a failed decode leaves the bitmap null;
            // both cases show the no_camera_big drawable.
            if (!TextUtils.isEmpty(path)) {
                bitmap = LoginRecordManager.getInstance().loadScaledBitmap(path);
            }
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageResource(R.drawable.no_camera_big);
            }
        }

        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
