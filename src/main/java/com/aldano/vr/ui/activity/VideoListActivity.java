/*
 * Shows a list of videos for one type: it sets the sub-title from the "title" extra and hosts a
 * VideoListFragment that gets the type id and a fragment_type of 1 as arguments, and the vl_icon
 * button closes the screen.
 */
package com.aldano.vr.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldano.library.base.BaseActivity;
import com.aldano.vr.R;
import com.aldano.vr.ui.fragment.VideoListFragment;

public class VideoListActivity extends BaseActivity {
    private static final String TAG = "VideoListActivity";
    private VideoListFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list;
    }

    @Override
    public void initView() {
        // The click reaches onClick below, which finishes the activity.
        findViewById(R.id.vl_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.vl_title_sub)).setText(getIntent().getStringExtra("title"));
        fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        // The "type_id" extra becomes the fragment's "typeid" argument, with 0 when it is absent.
        bundle.putInt("typeid", getIntent().getIntExtra("type_id", 0));
        bundle.putInt("fragment_type", 1);
        fragment.setArguments(bundle);
        // Each call adds a new fragment under TAG into R.id.replace_fram.
        getSupportFragmentManager().beginTransaction().add(R.id.replace_fram, fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vl_icon:
                finish();
                break;
        }
    }
}
