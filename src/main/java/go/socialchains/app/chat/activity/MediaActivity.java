/*
 * Shows four media tabs (Image, Audio, Video, Document) over a ViewPager filled by MyAdapter.
 * onCreate sets up the toolbar, then the views, then wires the tabs and pager together in setData.
 */
package go.socialchains.app.chat.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.chat.chatarea.adapters.MyAdapter;
import go.socialchains.app.helper.ChatUtils;

import java.util.Objects;

public class MediaActivity extends AppCompatActivity {
    private ViewPager vpPaget;
    private TabLayout tbLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity);
        setToolbar();
        initView();
        setData();
    }

    private void setData() {
        tbLayout.addTab(tbLayout.newTab().setText("Image"));
        tbLayout.addTab(tbLayout.newTab().setText("Audio"));
        tbLayout.addTab(tbLayout.newTab().setText("Video"));
        tbLayout.addTab(tbLayout.newTab().setText("Document"));
        tbLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab count passed here is 4, which ties the number of pages to the tabs added above.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), tbLayout.getTabCount());
        vpPaget.setAdapter(adapter);
        // A limit of 3 with 4 pages keeps every page alive once it has been created.
        vpPaget.setOffscreenPageLimit(3);
        // Swiping the pager updates the selected tab; tab-selection handling goes through
        // ChatUtils.setTabSelectedListener.
        vpPaget.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbLayout));
        ChatUtils.setTabSelectedListener(tbLayout, vpPaget);
    }

    private void setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initView() {
        tbLayout = findViewById(R.id.tbLayout);
        vpPaget = findViewById(R.id.vpPaget);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back handling and reports the up navigation as handled.
        onBackPressed();
        return true;
    }
}
