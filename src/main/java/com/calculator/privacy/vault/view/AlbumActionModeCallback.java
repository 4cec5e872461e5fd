/*
 * Runs the contextual action bar shown while albums are multi-selected in the album grid. Creating
 * the bar inflates the menu and a custom "selected/total" title view. Menu taps dispatch
 * select-all, rename, save and delete to presenters held by the activity. Closing the bar turns
 * selection mode off and brings the FAB back. All state lives on the owning AlbumMainActivity
 * (adapter selection, isSelecting, actionMode, the dialogs), so this callback reads and writes
 * those package-private fields directly. Rename, save and delete act only when at least one album
 * is selected; their results come back through the listeners the activity gave each presenter.
 */
package com.calculator.privacy.vault.view;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.presenter.CopyPresenter;
import com.calculator.privacy.vault.presenter.GroupPresenter;
import com.calculator.privacy.vault.presenter.ScanPresenter;
import com.calculator.privacy.vault.view.dialog.BaseDialog;
import com.calculator.privacy.vault.view.dialog.EditDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Created once as the activity's actionModeCallback field and passed to startSupportActionMode on
 * every long press, so one instance serves each action mode.
 */
final class AlbumActionModeCallback implements ActionMode.Callback {
    // p.s. (1) ActionMode is not context menu, it provides floating action mode
    // p.s. (2) For backward compatible, use the appcompat action mode
    private final AlbumMainActivity activity;
    /**
     * Built on the first delete and reused afterwards; its click handlers read the adapter's
     * selection at click time, so reuse sees the current selection.
     */
    BaseDialog deleteDialog;

    public AlbumActionModeCallback(AlbumMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs whenever the bar closes, whether the user dismisses it or code calls finish(). It
     * undoes what entering selection did: it leaves select mode, drops the selection and shows the
     * FAB that onCreateActionMode hid.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // isSelecting is cleared first because the next line passes it to the adapter.
        activity.isSelecting = false;
        activity.adapter.setSelectMode(activity.isSelecting);
        activity.adapter.clearSelection();
        activity.fab.show(null);
        activity.updateRipple();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.album_main_menu, menu);
        // The title view is inflated once and cached on the activity, so later action modes reuse
        // it and selectedCountView stays valid for the other code that updates the count.
        if (activity.selectionActionBarView == null) {
            activity.selectionActionBarView = LayoutInflater.from(activity)
                    .inflate(R.layout.album_list_multi_select_actionbar, null);
            activity.selectedCountView = (TextView) activity.selectionActionBarView
                    .findViewById(R.id.selected_album_count);
        }
        mode.setCustomView(activity.selectionActionBarView);
        // On a long press the pressed album is already in the selection and isSelecting is already
        // true, so with eight albums the label starts at 1/8.
        if (activity.isSelecting) {
            activity.selectedCountView
                    .setText(activity.adapter.selectedAlbums.size() + "/" +
                            activity.adapter.getItemCount());
        }
        // Hidden for the whole selection; onDestroyActionMode shows it again.
        activity.fab.hide(null);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Acts as a toggle: when every item is already selected, the tap clears the selection;
            // otherwise it selects all albums.
            case R.id.action_select_all:
                if (activity.adapter.selectedAlbums.size()  == activity.adapter.getItemCount()) {
                    activity.adapter.clearSelection();
                } else {
                    AlbumAdapter albumAdapter = activity.adapter;
                    if (albumAdapter.albums != null) {
                        // retainSelected runs against the album list before the size check; the
                        // selection is replaced by the whole list and the grid redrawn only if the
                        // sizes still differ afterwards.
                        albumAdapter.retainSelected(albumAdapter.albums);
                        if (albumAdapter.selectedAlbums.size() != albumAdapter.albums.size()) {
                            albumAdapter.selectedAlbums.clear();
                            albumAdapter.selectedAlbums.addAll(albumAdapter.albums);
                            albumAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Same refresh as onPrepareActionMode. With size 0 (after an unselect-all) the
                // mode is finished. Otherwise Rename is visible only for exactly one selected
                // album. The select-all title reads unselect-all when, for example, 8 of 8 are
                // selected.
                Menu menu = activity.actionMode.getMenu();
                int size = activity.adapter.selectedAlbums.size();
                MenuItem menuItemSelectAll = menu.findItem(R.id.action_select_all);
                MenuItem menuItemEdit = menu.findItem(R.id.action_edit);

                if (size == 0) {
                    activity.actionMode.finish();
                    activity.updateRipple();
                } else {
                    menuItemEdit.setVisible(size == 1);
                }
                menuItemSelectAll.setTitle(size == activity.adapter.getItemCount() ?
                        R.string.album_bar_unselect_all : R.string.album_bar_select_all);
                if (activity.isSelecting) {
                    activity.selectedCountView
                            .setText(activity.adapter.selectedAlbums.size() + "/" +
                                    activity.adapter.getItemCount());
                }

                return true;
            // Rename works on the first selected album, and the menu shows this item only when
            // exactly one is selected. The dialog is stored as the activity's inputDialog so
            // renameListener can close it on success or reopen editing on a duplicate name.
            case R.id.action_edit:
                if (activity.adapter.selectedAlbums.size() != 0) {
                    final HideFileEntry album = activity.adapter.selectedAlbums.get(0);
                    activity.inputDialog = new EditDialog(activity,
                            activity.getString(R.string.album_renaming), "", album.originalName);
                    activity.inputDialog.setTitle(R.string.album_rename)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ScanPresenter albumRenamer = activity.albumRenamer;
                                    String albumId = album.albumId;
                                    String newName = activity.inputDialog.getText();
                                    // The outcome comes back through albumRenamer's listener, the
                                    // activity's renameListener.
                                    albumRenamer.model.renameAlbum(albumId, newName, albumRenamer);
                                }
                            })
                            .setNegativeButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activity.inputDialog.dialog.dismiss();
                                }
                            });
                    activity.inputDialog.show();
                    return true;
                }
                break;
            // onItemRemoved on the save listener (AlbumSaveCallback) runs before saveAlbums, so
            // isSaving and the progress dialog exist before any progress report; the selection
            // count becomes the dialog's first maximum.
            case R.id.action_save:
                if (activity.adapter.selectedAlbums.size() != 0) {
                    GroupPresenter albumSaver = activity.albumSaver;
                    ArrayList<HideFileEntry> selectedAlbums = activity.adapter.selectedAlbums;
                    albumSaver.listener.onItemRemoved(selectedAlbums.size());
                    albumSaver.model.saveAlbums(selectedAlbums, albumSaver);
                    return true;
                }
                break;
            case R.id.action_delete:
                if (activity.adapter.selectedAlbums.size() != 0) {
                    if(deleteDialog == null){
                        deleteDialog = new BaseDialog(activity)
                                .setTitle(R.string.album_delete_confirm_title)
                                .setMessage(R.string.album_delete_confirm_message)
                                .setPositiveButton(3, R.string.delete_confirm_delete_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteDialog.dismiss();
                                        // The snackbar text is prepared before deleting, while the
                                        // selection still holds the albums: one album gives a
                                        // message with its name, several give one with the count.
                                        // selectionOpListener shows it when the delete finishes.
                                        if (activity.adapter.selectedAlbums.size() == 1) {
                                            activity.snackbarMessage = activity
                                                    .getString(R.string.album_delete_single_success,
                                                            activity.adapter.selectedAlbums.get(0).originalName);
                                        } else {
                                            activity.snackbarMessage = activity
                                                    .getString(R.string.album_delete_multi_success,
                                                            activity.adapter.selectedAlbums.size());
                                        }
                                        CopyPresenter copyPresenter = activity.copyPresenter;
                                        ArrayList<HideFileEntry> selectedAlbums = activity.adapter.selectedAlbums;
                                        copyPresenter.model.deleteAlbums(selectedAlbums, copyPresenter);
                                    }
                                })
                                .setNegativeButton(R.string.delete_confirm_cancel_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteDialog.dismiss();
                                    }
                                });

                    }
                    deleteDialog.setCancelableOnTouchOutside(true);
                    deleteDialog.show();
                    return true;
                }
                break;
            // Any other menu item is consumed without doing anything.
            default:
                return true;
        }
        // Reached only through a break, which happens when rename, save or delete is tapped with
        // an empty selection.
        Snackbar.make(activity.rootView, R.string.need_select_item_remind, Snackbar.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Called when the framework prepares or invalidates the bar; with nothing selected the
        // mode finishes immediately instead of showing an empty bar.
        int size = activity.adapter.selectedAlbums.size();
        MenuItem menuItemSelectAll = menu.findItem(R.id.action_select_all);
        MenuItem menuItemEdit = menu.findItem(R.id.action_edit);

        if (size == 0) {
            activity.actionMode.finish();
            activity.updateRipple();
        } else {
            menuItemEdit.setVisible(size == 1);
        }
        menuItemSelectAll.setTitle(size == activity.adapter.getItemCount() ?
                R.string.album_bar_unselect_all : R.string.album_bar_select_all);
        return true;
    }
}
