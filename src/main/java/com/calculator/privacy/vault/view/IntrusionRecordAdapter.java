/*
 * List of login records that shows each record's formatted time, a text built from its password
 * field, and its photo. Records that have a path load the photo asynchronously through the
 * ImageLoader. Records without one get a bundled placeholder decoded on the spot. A tap passes the
 * adapter position to the optional listener.
 */
package com.calculator.privacy.vault.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.intrusion.LoginRecord;
import com.calculator.privacy.vault.util.image.ImageLoader;
import com.calculator.privacy.vault.util.image.PathImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public final class IntrusionRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; the holder checks it for null before each call.
     */
    OnRecordClickListener listener;
    Display display;
    private ImageLoader imageLoader;
    private List<LoginRecord> records = new ArrayList<>();

    private Context context;
    /**
     * Created once with the default locale's date and time style, and reused for every row.
     */
    private DateFormat dateFormat;

    public IntrusionRecordAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        display = ((WindowManager) this.context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        dateFormat = DateFormat.getDateTimeInstance();
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.instrusion_record_item, parent, false);
        RecordViewHolder holder = new RecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoginRecord record = records.get(position);
        if (holder instanceof RecordViewHolder) {
            RecordViewHolder recordHolder = (RecordViewHolder) holder;
            recordHolder.timeView.setText(dateFormat.format(record.getDate()));
            // Same rule as the pager: "-1" and "fingerprint" pick fixed strings, and any other
            // value is formatted into intrusion_fake_code.
            if (record.password.equals("-1")) {
                recordHolder.pinCodeView.setText(context.getString(R.string.intrusion_sample_fake_code));
            } else if (record.password.equals("fingerprint")) {
                recordHolder.pinCodeView.setText(context.getString(R.string.finger_print_error));
            } else {
                recordHolder.pinCodeView.setText(context.getString(R.string.intrusion_fake_code, record.password));
            }

            new StringBuilder("record.getPath() = ").append(record.path);
            // A non-empty path is loaded asynchronously into the row's image view.
            if (!TextUtils.isEmpty(record.path)) {
                PathImageRequest request = new PathImageRequest(recordHolder.photoView, record.path);
                imageLoader.load(request);

            } else {
                ImageView photoView = recordHolder.photoView;
                Context context = this.context;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4, which halves the placeholder's
                // memory because it needs no alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // try-with-resources closes the raw resource stream once the decoded bitmap is
                // set.
                try (InputStream stream = context.getResources().openRawResource(R.drawable.no_camera_small)) {
                    photoView.setImageBitmap(BitmapFactory.decodeStream(stream, null, options));
                } catch (IOException e) {
                    // only close() throws here, after the picture is set
                }
            }
        }
    }

    /**
     * Keeps the caller's list without copying it and redraws every row.
     */
    public void setRecords(List<LoginRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public static interface OnRecordClickListener {

        public void onItemClick(int index);

    }

    final class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView;
        TextView timeView;
        TextView pinCodeView;

        public RecordViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.record_photo);
            timeView = v.findViewById(R.id.record_time);
            pinCodeView = v.findViewById(R.id.record_pin_code);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }

        }
    }

}
