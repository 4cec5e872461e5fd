/*
 * Shows the saved login records in a swipeable pager, starting at the index passed in the
 * "position" extra, and lets the user delete the record on the current page. The static
 * currentPosition follows the visible page and is the index the delete handler removes. Deleting
 * removes the record's image file and its loginrecords_table row, then takes the record out of the
 * shared list and refreshes the adapter. The activity closes once the list is empty. On creation
 * it also counts the table's rows and test-loads the current record's image to decide whether to
 * set a preference flag.
 */
package com.calculator.privacy.vault.view;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.intrusion.LoginRecord;
import com.calculator.privacy.vault.intrusion.LoginRecordManager;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.view.dialog.BaseDialog;

import java.io.File;
import java.util.List;

/**
 * Must set extra argument "position": int before starting this activity.
 */
public class LoginRecordDetailActivity extends BaseLockActivity {

    private IntrusionPagerAdapter recordAdapter;
    private ViewPager viewPager;
    /**
     * Stays -1 when the extra is missing; onCreate treats any negative value as "nothing to show"
     * and finishes at once.
     */
    private int position= -1;
    private BaseDialog deleteDialog;
    /**
     * Static, so it holds a single value shared across instances; it is seeded from the extra and
     * then updated by the page listener, and the delete handler reads it at click time.
     */
    public static int currentPosition =0;
    private View backButton;
    private View deleteButton;
    /**
     * The same list instance is handed to the pager adapter, and the delete handler removes
     * entries from it before calling notifyDataSetChanged.
     */
    private List<LoginRecord> records;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_detail);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        position = getIntent().getIntExtra("position", -1);
        currentPosition = position;
        backButton = findViewById(R.id.back_btn);
        deleteButton = findViewById(R.id.delete_btn);
        // Besides being non-negative, position must be below records.size(), because
        // records.get(currentPosition) below is called without a bounds check.
        if (position >= 0) {
            records = LoginRecordManager.getInstance().getRecords();
            recordAdapter = new IntrusionPagerAdapter(records);
            viewPager.setAdapter(recordAdapter);
            viewPager.setCurrentItem(position);

            // Only the _id column is fetched, because the rows are needed solely for their count.
            SQLiteDatabase db = LoginRecordManager.getInstance().dbHelper.getWritableDatabase();

            Cursor cursor = db.query("loginrecords_table",
                    new String[]{"_id"},
                    null,
                    null, null, null, null);

            int count = cursor.getCount();
            cursor.close();
            db.close();

            String path = records.get(currentPosition).path;
            Bitmap bitmap = LoginRecordManager.getInstance().loadScaledBitmap(path);
            // The flag is set only when the table holds at least two rows and the current record's
            // image decodes; with one row, or a failed decode, it is left unchanged, and nothing
            // here clears it.
            if (count >= 2 && bitmap != null){
                AppPreferences.getInstance().setReturnFromTrueSnapshotDetail(true);
            }
            // The bitmap serves only as a check that the image loads, so it is recycled straight
            // away instead of being kept.
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float offset, int offsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Keeps currentPosition equal to the shown page, so Delete acts on the record
                    // the user is looking at.
                    currentPosition = arg0;
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            deleteButton.setOnClickListener(deleteClickListener);
        } else {
            finish();
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is built once and then reused; because its confirm handler reads
            // currentPosition when clicked, a reused dialog still deletes the record on the
            // current page.
            if (deleteDialog == null) {
                deleteDialog = new BaseDialog(LoginRecordDetailActivity.this).setTitle(R.string.delete_login_record_title)
                        .setMessage(R.string.delete_login_record_message)
                        .setPositiveButton(3, R.string.delete_confirm_delete_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();

                                LoginRecord loginRecord = records.get(currentPosition);
                                LoginRecordManager manager = LoginRecordManager.getInstance();
                                long recordId = loginRecord.recordId;
                                SQLiteDatabase db = manager.dbHelper.getWritableDatabase();
                                // The file path is read back from the database by record id rather
                                // than taken from the in-memory record.
                                Cursor cursor = db.query("loginrecords_table", new String[]{"path"},
                                        "_id=".concat(String.valueOf(recordId)), null, null, null, null);
                                // When no row matches the id, neither a file nor a row is deleted,
                                // but the record is still removed from the list below.
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    String path = cursor.getString(cursor.getColumnIndex("path"));
                                    if (!TextUtils.isEmpty(path)) {
                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    db.delete("loginrecords_table", "_id=".concat(String.valueOf(recordId)), null);
                                }
                                cursor.close();
                                db.close();

                                // This is List.remove(int), so it removes by index; with three
                                // records on page 1, the record at index 1 goes and two remain.
                                records.remove(currentPosition);


                                recordAdapter.notifyDataSetChanged();

                                // After the last record is deleted there is no page left to show,
                                // so the screen closes.
                                if (records.size() == 0) {
                                    finish();
                                }

                            }
                        })
                        .setNegativeButton(R.string.delete_confirm_cancel_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });
            }

            deleteDialog.setCancelable(true);
            deleteDialog.show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
