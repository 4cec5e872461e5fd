/*
 * Lists the device's media albums so the user can pick one to import from. GroupingPresenter loads
 * the albums and hands them back through onGroupsLoaded, which either fills the list or shows an
 * empty-state layout. Tapping an album opens SystemAlbumDetailActivity. When that activity
 * finishes with result 233 for request 666, this screen closes too. Leaving by the toolbar arrow
 * or the Back key calls SettingsChecker.isCheckPassed() before finishing.
 */
package com.calculator.privacy.vault.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.FileGroup;
import com.calculator.privacy.vault.presenter.GroupCallback;
import com.calculator.privacy.vault.presenter.GroupingPresenter;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

public class SystemAlbumActivity extends BaseLockActivity implements GroupCallback {

    private Toolbar toolbar;
    private SystemAlbumAdapter adapter;
    private RecyclerView recyclerView;
    private GroupingPresenter presenter;
    /**
     * Stays null until onGroupsLoaded runs; the item click handler indexes into it by adapter
     * position.
     */
    private ArrayList<FileGroup> albums;
    private LinearLayout noContentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_album_main);
        toolbar = (Toolbar) findViewById(R.id.title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsChecker.isCheckPassed();
                finish();
            }
        });
        presenter = new GroupingPresenter(this);
        // Passing null asks for albums across all folders rather than a single one, and the
        // results come back through onGroupsLoaded.
        presenter.model.loadMedia(null, presenter);
        noContentLayout = (LinearLayout) findViewById(R.id.system_album_no_content);
        recyclerView = (RecyclerView) findViewById(R.id.system_album);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SystemAlbumAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.listener = new SystemAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(SystemAlbumActivity.this, SystemAlbumDetailActivity.class);
                // The group's key goes under "album_name_key" and its name under "album_id_key".
                // The detail screen reads them back under the same keys, using album_id_key to
                // load files and album_name_key as its title.
                intent.putExtra("album_name_key", albums.get(position).key);
                intent.putExtra("album_id_key", albums.get(position).name);
                startActivityForResult(intent,666);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 233 is set by the detail screen's import button, so after an import both screens
        // close together; any other result leaves this list open.
        if (requestCode == 666 && resultCode == 233){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGroupsLoaded(ArrayList<FileGroup> fileGroups) {
        albums = fileGroups;
        // With an empty result, only the empty-state layout is shown and the adapter keeps
        // whatever list it had, hidden behind it.
        if (albums.size() > 0){
            noContentLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.albums = albums;
            adapter.notifyDataSetChanged();
        }else {
            recyclerView.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                SettingsChecker.isCheckPassed();
                finish();
                break;
        }
        return false;
    }
}
