/*
 * Shows collected videos and games on two pager tabs with a shared edit mode. Tab clicks and page
 * changes call doEditVisible on the fragment for that position. The edit button flips edit mode:
 * it locks paging on the pager and the tab strip and passes the new state to every collection
 * fragment. The OK button asks only the fragment on the current page to delete. initData uses the
 * views found in initView, so it must run after it.
 */
package com.aldano.vr.ui.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.library.base.BaseActivity;
import com.aldano.library.widget.RippleView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.ui.fragment.CollectionFragment;
import com.aldano.vr.ui.fragment.CollectionGameFragment;
import com.aldano.vr.ui.fragment.CollectionVideoFragment;
import com.aldano.vr.ui.smarttab.SmartTabLayout;
import com.aldano.vr.ui.view.MyTabLayout;
import com.aldano.vr.ui.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 观看收藏主界面
 */

public class CollectionActivity extends BaseActivity implements RippleView.OnRippleCompleteListener{

    private MyTabLayout tab_layout;
    private MyViewPager viewpager;
    private CollectionPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private TextView historyEdit;
    private TextView historyOk;
    /**
     * False is normal browsing. changeEdit flips it, and each fragment gets the new value.
     */
    protected boolean isEdit = false;
    /**
     * Filled through the adapter's addFragment; instantiateItem puts a page that the fragment
     * manager restored (after the activity is recreated) in the place of the new one. An index here
     * is the pager position, so the tab listener, the page listener and the delete dispatch look
     * fragments up by position.
     */
    private List<Fragment> fragments=new ArrayList<Fragment>();
    /**
     * Parallel to fragments: addFragment appends to both lists together, so the same index gives a
     * page's fragment and its tab title.
     */
    private List<String> titles=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection;
    }

    @Override
    public void initData() {
        pagerAdapter=new CollectionPagerAdapter(getSupportFragmentManager(),this);
        // The add order fixes the positions: video is page 0 and game is page 1. The OK handler
        // depends on these numbers.
        pagerAdapter.addFragment(new CollectionVideoFragment(),getString(R.string.collection_tab_title_1));
        pagerAdapter.addFragment(new CollectionGameFragment(),getString(R.string.collection_tab_title_2));
        // With only two pages, a limit of 2 keeps both fragments alive, whichever page is shown.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(pagerAdapter);
        // The tab strip takes its titles from the adapter's getPageTitle.
        tab_layout.setViewPager(viewpager);
        fragmentManager=getSupportFragmentManager();
        historyEdit = (TextView) findViewById(R.id.collection_edit);
        RippleView rvhistoryEdit = (RippleView) findViewById(R.id.collection_edit_ripple);
        rvhistoryEdit.setOnRippleCompleteListener(this);
        historyOk = (TextView) findViewById(R.id.collection_ok);
        RippleView rvhistoryOk = (RippleView) findViewById(R.id.collection_ok_ripple);
        rvhistoryOk.setOnRippleCompleteListener(this);
        RippleView close=(RippleView) findViewById(R.id.collection_icon);
        close.setOnRippleCompleteListener(this);
        tab_layout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // The position indexes the shared fragments list. This is the instance put there
                // by instantiateItem when a restored fragment took the place of a new one.
                Fragment fragment =fragments.get(position);
                if(fragment instanceof CollectionFragment){
                    ((CollectionFragment) fragment).doEditVisible();
                }
                viewpager.setCurrentItem(position, true);
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                Fragment fragment =fragments.get(position);
                if(fragment instanceof CollectionFragment){
                    ((CollectionFragment) fragment).doEditVisible();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setEditVisible(boolean visible){
        // historyEdit is only assigned in initData, so a call made earlier does nothing. The
        // ripple wrapper is shown or hidden along with the text.
        if (historyEdit != null) {
            historyEdit.setVisibility(visible?View.VISIBLE:View.GONE);
            RippleView rvhistoryEdit = (RippleView) findViewById(R.id.collection_edit_ripple);
            rvhistoryEdit.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }


    @Override
    public void initView() {
        tab_layout= (MyTabLayout) findViewById(R.id.tab_layout);
        viewpager= (MyViewPager) findViewById(R.id.viewpager);
    }

    public void changeEdit() {
        // Example: from false, this becomes true. Paging is disabled, the label reads the cancel
        // text, OK and its ripple appear, and each fragment gets true. A second call reverses all
        // of this.
        isEdit = !isEdit;
        viewpager.setDisableScroll(isEdit);
        tab_layout.setDisableScroll(isEdit);
        historyEdit.setText(isEdit ? RT.getString(R.string.history_cancel) : RT.getString(R.string.history_edit));
        historyOk.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        RippleView rvhistoryOk = (RippleView) findViewById(R.id.collection_ok_ripple);
        rvhistoryOk.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        for(Fragment fragment:fragments){
            if(fragment instanceof CollectionFragment){
                ((CollectionFragment) fragment).changeEditState(isEdit);
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.collection_icon:
                finish();
                break;
            case R.id.collection_edit_ripple:
                changeEdit();
                break;
            case R.id.collection_ok_ripple:
                // The loop reaches every fragment, but only the one whose type matches the current
                // page deletes: the video fragment on page 0, or the game fragment on page 1.
                for(Fragment fragment:fragments){
                    if(fragment instanceof CollectionFragment){
                        if (viewpager.getCurrentItem() == 0&&fragment instanceof CollectionVideoFragment) {
                            ((CollectionVideoFragment) fragment).doDeleteAction();
                        }else if (viewpager.getCurrentItem() == 1&&fragment instanceof CollectionGameFragment) {
                            ((CollectionGameFragment) fragment).doDeleteAction();
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Keeps no lists of its own; it reads and writes the activity's fragments and titles.
     */
    class CollectionPagerAdapter extends FragmentPagerAdapter {

        public CollectionPagerAdapter(FragmentManager fm, Context mContext) {
            super(fm);
        }

        /**
         * Must be called before setAdapter, because getCount reads the list size.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position when one
            // exists; otherwise it calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged makes the pager remove and
            // instantiate the pages again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
