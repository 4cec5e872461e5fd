/*
 * Shows the files of one system album in a selectable grid and passes the selection back for
 * import. LoadPresenter loads the files for the album id and returns them through onListLoaded.
 * The selection lives in adapter.selectedItems, and every change to it is followed by
 * updateSelectState and updateImportButton, which keep the title, the select-all text and the
 * import button in step. Tapping a cell (other than its mark) opens a SystemFileFragment pager
 * over the grid. The public methods let other objects query and change the selection and find grid
 * positions. Import passes the selection to FileListActivity, sets result 233 and finishes.
 */
package com.calculator.privacy.vault.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.presenter.ListLoadCallback;
import com.calculator.privacy.vault.presenter.LoadPresenter;
import com.calculator.privacy.vault.util.SettingsChecker;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;
import com.calculator.privacy.vault.view.gallery.photo.PhotoViewInfo;

import java.util.ArrayList;

public class SystemAlbumDetailActivity extends BaseLockActivity implements ListLoadCallback {

    FileAdapter adapter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView titleText, selectFileText;
    private SystemFileFragment viewPagerFragment;
    /**
     * Empty until onListLoaded replaces it; the select-all logic and updateSelectState compare the
     * selection size against its size.
     */
    ArrayList<LocalFile> allFiles = new ArrayList<>();
    /**
     * The grid's layout manager, read by scrollToPosition and getPhotoInfo.
     */
    private GridLayoutManager layoutManager;
    private View importButton;
    private LoadPresenter presenter;
    private String albumName = "";
    private String albumId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_album_detail);
        toolbar = (Toolbar) findViewById(R.id.title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectFileText = (TextView) findViewById(R.id.select_file);
        titleText = (TextView) findViewById(R.id.title_text);
        importButton = findViewById(R.id.import_btn);
        albumName = getIntent().getStringExtra("album_name_key");
        albumId = getIntent().getStringExtra("album_id_key");
        new StringBuilder("albumId = ").append(albumId);
        new StringBuilder("albumName = ").append(albumName);
        // finish() only schedules closing; the rest of onCreate still runs with the missing
        // values.
        if (TextUtils.isEmpty(albumName) || TextUtils.isEmpty(albumId)){
            finish();
        }
        recyclerView = (RecyclerView) findViewById(R.id.system_album_detail);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        adapter = new FileAdapter(this);
        adapter.listener = new FileAdapter.OnFileActionListener() {
            @Override
            public void onItemAction(View view, int position) {
                // A tap on the mark view has already changed the selection in the adapter, so only
                // the labels and button need refreshing. Any other tap opens the pager at that
                // position.
                if (view.getId() == R.id.mark){
                    updateSelectState();
                    updateImportButton();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("start_position",position);
                    bundle.putString("album_id",albumId);
                    viewPagerFragment = SystemFileFragment.newInstance(bundle);
                    // The fragment is added over the whole content view and put on the back stack,
                    // so Back removes it and shows the grid again.
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, viewPagerFragment,"ViewPagerFragment").addToBackStack(null).commit();
                }
            }
        };
        recyclerView.setAdapter(adapter);
        presenter = new LoadPresenter(this);
        presenter.model.loadMedia(albumId,presenter);
        // On first run nothing is selected, so the title shows the album name, the select-all text
        // is hidden and Import is disabled.
        updateSelectState();
        updateImportButton();
        selectFileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StringBuilder("setOnClickListener = ").append((allFiles.size() == adapter.selectedItems.size()));
                // With every file selected, a tap clears the selection; otherwise selectAll
                // runs. The size check skips a refresh when both counts are 0.
                if (allFiles.size() == adapter.selectedItems.size()){
                    if (adapter.selectedItems.size() != 0) {
                        adapter.selectedItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    adapter.selectAll();
                }
                SystemAlbumDetailActivity.this.updateSelectState();
                SystemAlbumDetailActivity.this.updateImportButton();
            }
        });
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsChecker.isCheckPassed();
                // Hands over the adapter's own selection collection, then result 233 tells
                // SystemAlbumActivity to close as well.
                FileListActivity.setPendingImportItems(adapter.selectedItems);
                setResult(233);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isSelected(LocalFile localFile) {
        return adapter.selectedItems.contains(localFile);
    }

    /**
     * Used from outside the grid; each change repaints the whole adapter and refreshes the title
     * and import button.
     */
    public void markSelected(LocalFile localFile) {
        adapter.selectedItems.add(localFile);
        adapter.notifyDataSetChanged();
        updateSelectState();
        updateImportButton();
    }

    public void unmarkSelected(LocalFile localFile) {
        adapter.selectedItems.remove(localFile);
        adapter.notifyDataSetChanged();
        updateSelectState();
        updateImportButton();
    }

    /**
     * Brings a grid position back on screen using estimated row heights rather than measured ones.
     * Example, portrait 1080x1920: row height 1080/3+1 = 361, and the visible limit is
     * first+3*(1920/361+1)-1 = first+17. With first 0 and last 20, position 25 gives offset
     * (25-17)/3+1 = 3 rows, a scroll of 1083px down. Position 10 is already visible, so nothing
     * scrolls.
     */
    public void scrollToPosition(int position) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Log.d("scrollToBackPosition", " display.getWidth() = " + screenWidth + " display.getHeight() = " + screenHeight + " ");
        int orientation = getResources().getConfiguration().orientation;
        new StringBuilder("orientation = ").append(orientation);
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        final int pxOfItem;
        int offset;
        View backView;
        if (isPortrait) {
            // Estimated row height: a third of the screen width plus one pixel; landscape below
            // uses a quarter of the width instead.
            pxOfItem = screenWidth / 3 + 1;
            int visibleMaxPosition = firstVisiblePosition + 3 * (screenHeight / pxOfItem + 1) - 1;
            int visibleLastPosition = lastVisiblePosition < visibleMaxPosition ? lastVisiblePosition : visibleMaxPosition;
            if (position >= firstVisiblePosition) {
                if (position > visibleLastPosition) {
                    offset = (position - visibleLastPosition) / 3 + 1;
                    recyclerView.scrollBy(0, offset * pxOfItem);
                }
                return;
            } else {
                backView = layoutManager.findViewByPosition(firstVisiblePosition);
                // Java division rounds toward zero, so with first 30 and position 24 the offset is
                // (24-30)/3-1 = -3 rows.
                offset = (position - firstVisiblePosition) / 3 - 1;
            }
        } else {
            pxOfItem = screenWidth / 4 + 1;
            int visibleMaxPosition = firstVisiblePosition + 4 * (screenHeight / pxOfItem + 1) - 1;
            int visibleLastPosition = lastVisiblePosition < visibleMaxPosition ? lastVisiblePosition : visibleMaxPosition;
            if (position >= firstVisiblePosition) {
                if (position > visibleLastPosition) {
                    offset = (position - visibleLastPosition) / 4 + 1;
                    recyclerView.scrollBy(0, offset * pxOfItem);
                }
                return;
            } else {
                backView = layoutManager.findViewByPosition(firstVisiblePosition);
                offset = (position - firstVisiblePosition) / 4 - 1;
            }
        }
        // First aligns the top of the first visible row with the top of the list
        // (backView.getTop()), then moves offset rows further up.
        recyclerView.scrollBy(0, backView.getTop() + offset * pxOfItem);
    }

    /**
     * Returns null when the cell at that position is not laid out, for example after it has
     * scrolled out of view.
     */
    public PhotoViewInfo getPhotoInfo(int position) {
        final View watchedView = recyclerView.getLayoutManager().findViewByPosition(position);
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        new StringBuilder("firstVisiblePosition = ").append(firstVisiblePosition).append(" lastVisiblePosition = ").append(lastVisiblePosition).append(" Position = ").append(position).append(" watchView = ").append(watchedView);
        if (watchedView != null) {
            return ((AnimatorPhotoView) watchedView.findViewById(R.id.file)).getInfo();
        } else {
            return null;
        }
    }

    public int getSelectedCount() {
        return adapter.selectedItems.size();
    }

    @Override
    public void onListLoaded(ArrayList<LocalFile> localFiles) {
        new StringBuilder("onQuerySystemFolderSuccess = ").append(localFiles.toString());
        // allFiles and the adapter now hold the same list; the selection is not cleared when the
        // list is replaced.
        allFiles = localFiles;
        adapter.items = allFiles;
        adapter.notifyDataSetChanged();
    }

    /**
     * Three cases: with 0 selected the title shows the album name and the select-all text is
     * hidden; with 5 of 5 selected the title shows "5/5" and the text offers unselect-all; with 2
     * of 5 it shows "2/5" and offers select-all.
     */
    public void updateSelectState(){
        int selectCount = adapter.selectedItems.size();
        int itemCount = allFiles.size();
        if (selectCount == 0){
            titleText.setText(this.albumName);
            selectFileText.setVisibility(View.GONE);
        }else if (selectCount == itemCount){
            selectFileText.setVisibility(View.VISIBLE);
            selectFileText.setText(R.string.system_album_import_unselect_all);
            titleText.setText(selectCount+"/"+itemCount);
        }else{
            selectFileText.setVisibility(View.VISIBLE);
            selectFileText.setText(R.string.system_album_import_select_all);
            titleText.setText(selectCount+"/"+itemCount);
        }
    }

    public void updateImportButton(){
        // Import is possible only with at least one file selected.
        if (adapter.selectedItems.size() == 0){
            importButton.setEnabled(false);
        }else{
            importButton.setEnabled(true);
        }
    }
}
