/*
 * Shows a list screen that holds either a video or a game collection fragment, chosen from the
 * launch intent. startMoreActivity packs the mode, id and typeid as extras. initData reads them
 * back, picks the fragment and the title, and passes id and typeid on as fragment arguments.
 */
package com.aldano.vr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.aldano.library.base.BaseActivity;
import com.aldano.library.widget.RippleView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.ui.fragment.CollectionGameFragment;
import com.aldano.vr.ui.fragment.CollectionVideoFragment;

public class MoreActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    private static final String TAG = "MoreActivity";
    private TextView txtTitle;
    /**
     * Values for the type extra; any value other than TYPE_MORE_VIDEO selects the game list.
     */
    public static final int TYPE_MORE_VIDEO = 0;
    public static final int TYPE_MORE_GAME = 1;


    public static void startMoreActivity(Context context, int id, int typeid, int typemode) {
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtra("type", typemode);
        intent.putExtra("id", id);
        intent.putExtra("typeid", typeid);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.vl_title_sub);
        ((RippleView) findViewById(R.id.vl_icon)).setOnRippleCompleteListener(this);
    }

    @Override
    public void initData() {
        Fragment fram_content = null;
        // A missing type extra defaults to 0, which equals TYPE_MORE_VIDEO, so the video list is
        // shown.
        if (getIntent().getIntExtra("type", 0) == TYPE_MORE_VIDEO) {
            fram_content = new CollectionVideoFragment();
            txtTitle.setText(RT.getString(R.string.title_video_list));
        } else {
            fram_content = new CollectionGameFragment();
            txtTitle.setText(RT.getString(R.string.title_game_list));
        }
        Bundle bundle = new Bundle();
        // fromDetail is always true here; id and typeid default to 0 when their extras are absent.
        bundle.putBoolean("fromDetail", true);
        bundle.putInt("id", getIntent().getIntExtra("id", 0));
        bundle.putInt("typeid", getIntent().getIntExtra("typeid", 0));
        fram_content.setArguments(bundle);

        // The fragment is added into replace_fram under the tag MoreActivity, and
        // commitAllowingStateLoss commits it even after the state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.replace_fram, fram_content, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.vl_icon:
                finish();
                break;
        }
    }
}
