/*
 * Hosts the app's main screen: a FragmentTabHost with one tab per fragment class in
 * mFragmentArray, titled from the tab_titles string array, plus a menu button that opens and
 * closes a personal-centre panel over the tabs. initView looks up the views and loads the two
 * rotation animations, and initData must run after it because it builds the tabs from mTabHost and
 * tabTitles. Whether the panel is present is judged by finding its class simple name as a fragment
 * tag. Opening, closing, back presses and destruction all share that tag, the personCenterFragment
 * field and the menu-button animations. Back presses close a visible panel; otherwise they follow
 * a two-press exit rule.
 */
package com.aldano.vr.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.aldano.library.base.BaseActivity;
import com.aldano.library.runtime.ActivityManager;
import com.aldano.library.util.PhoneUtil;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.ui.fragment.GameListFragment;
import com.aldano.vr.ui.fragment.HomeFragment;
import com.aldano.vr.ui.fragment.PersonCenterFragment;
import com.aldano.vr.ui.fragment.VideoPagerFragment;
import com.aldano.vr.util.ToastUtil;

/**
 * 主视图
 */
public class MainTabActivity extends BaseActivity {

    // 定义数组来存放Fragment界面
    private Class mFragmentArray[] = {HomeFragment.class, VideoPagerFragment.class, GameListFragment.class};
    /**
     * Read by the same index as mFragmentArray, so the string array must hold at least as many
     * entries as there are fragment classes, or initData and getTabView throw
     * ArrayIndexOutOfBoundsException.
     */
    private String tabTitles[];
    private FragmentTabHost mTabHost;

    private ImageView btn_action;
    private FragmentManager fragmentManager;
    private Animation open;
    private Animation close;

    private View mainLogo;

    private PersonCenterFragment personCenterFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_main;
    }


    @Override
    public void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; each tab's fragment is placed in the view with id
        // realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        tabTitles = getResources().getStringArray(R.array.tab_titles);

        btn_action = (ImageView) findViewById(R.id.ib_menu);

        // open rotates the menu button clockwise when the panel opens, and close rotates it back
        // when the panel is removed.
        open = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
        close = AnimationUtils.loadAnimation(this, R.anim.rotate_anticlockwise);

        mainLogo = findViewById(R.id.main_logo);
    }

    @Override
    public void initData() {
        int count = mFragmentArray.length;
        // Tab i uses tabTitles[i] as both its tag and its indicator text and shows an instance of
        // mFragmentArray[i]; the null argument means the fragment gets no arguments bundle.
        for (int i = 0; i < count; i++) {
            // 给每个Tab按钮设置文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabTitles[i]).setIndicator(getTabView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);

        }
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divide_shape);
        // setShowDividers exists only from API 11, so older versions get the divider drawable and
        // padding without this call.
        if (Build.VERSION.SDK_INT >= 11)
            mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
        // 10 dp is converted to pixels for the current screen density.
        mTabHost.getTabWidget().setDividerPadding(PhoneUtil.dipToPixel(10.0F, this));

        btn_action.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // A panel restored with the screen (after a rotation, say) is the one the field stands for.
        personCenterFragment = (PersonCenterFragment) fragmentManager.findFragmentByTag(PersonCenterFragment.class.getSimpleName());
    }

    public View getTabView(int position) {
        // Inflated with no parent view; the tab host attaches it as the tab's indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(tabTitles[position]);
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_menu:
                // When RT.getUser() returns null, the login screen opens and the panel is left
                // untouched.
                if (RT.getUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else changePercenFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long last_back_time = 0;

    /*
    * 切换个人中心的fragment
    * */
    private void changePercenFragment() {
        // The instance is created once and then reused, so every later open and close acts on the
        // same object.
        if (personCenterFragment == null) personCenterFragment = new PersonCenterFragment();
        // Whether the tag is registered decides the direction: absent means open, present means
        // close.
        if (fragmentManager.findFragmentByTag(PersonCenterFragment.class.getSimpleName()) == null) {
            OpenActionBtn();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The same pair serves as enter/exit and pop-enter/pop-exit animations, so adding
            // slides in with slide_down_from_top and removing slides out with
            // slide_up_from_bottom.
            transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom,
                    R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
            // commitAllowingStateLoss lets the transaction commit even after the state has been
            // saved, at the cost of the change being lost if the activity is recreated.
            transaction.add(R.id.replace_frag, personCenterFragment, PersonCenterFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            // closeSoft runs at once; the button rotation and the removal wait 300 ms, posted on
            // the tab host's message queue.
            personCenterFragment.closeSoft();
            mTabHost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloseActionBtn();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom,
                            R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
                    transaction.remove(personCenterFragment)
                            .commitAllowingStateLoss();

                }
            }, 300);
        }
    }

    private void OpenActionBtn() {
        mainLogo.setVisibility(View.GONE);
        btn_action.startAnimation(open);
    }

    private void CloseActionBtn() {
        mainLogo.setVisibility(View.VISIBLE);
        btn_action.startAnimation(close);
    }

    @Override
    protected void onDestroy() {
        // The same closing sequence as changePercenFragment, run only if the panel tag is still
        // registered.
        if (fragmentManager.findFragmentByTag(PersonCenterFragment.class.getSimpleName()) != null) {
            personCenterFragment.closeSoft();
            mTabHost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloseActionBtn();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom,
                            R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
                    transaction.remove(personCenterFragment)
                            .commitAllowingStateLoss();
                }
            }, 300);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Both the tag lookup and isVisible must hold, so a panel that is added but hidden does
        // not intercept the back press.
        if (getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName()) != null && getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName()).isVisible()) {
            personCenterFragment.closeSoft();
            mTabHost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlike the menu-button close path, this path also calls closeEdit before
                    // removing the panel.
                    personCenterFragment.closeEdit();
                    CloseActionBtn();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom,
                            R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
                    transaction.remove(personCenterFragment)
                            .commitAllowingStateLoss();
                }
            }, 300);
        } else {
            long current_time = System.currentTimeMillis();
            // Two presses within 2000 ms exit. A first press at 10000 ms shows the toast and
            // records the time. A second press at 11500 ms (gap 1500) calls AppExit, while one at
            // 12500 ms (gap 2500) shows the toast again and restarts the window.
            if (current_time - last_back_time > 2000) {
                ToastUtil.showToast(getString(R.string.app_exit));
                last_back_time = current_time;
            } else {
                ActivityManager.ins().AppExit(this);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result code replays the back-press handling, which either closes the panel or
        // starts the exit countdown.
        if (resultCode == AppKey.CODE_2SYSTEM_RESULT) onBackPressed();
    }
}
