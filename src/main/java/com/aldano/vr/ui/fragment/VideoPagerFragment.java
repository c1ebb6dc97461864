/*
 * Shows one swipeable tab per channel type fetched from the home-page API, and each tab is a
 * VideoListFragment keyed by the type's id. onCreateView inflates the layout once and caches the
 * root, then either shows a network error or calls typeListApi. typeListApi parses the response
 * and hands the types to initRequestType, and initVideoPager then builds the pages. An EmptyLayout
 * covers the loading, error and empty states, and its retry button runs the fetch again. The inner
 * adapter reads and writes this fragment's own fragments and titles lists, which must stay the
 * same length.
 */
package com.aldano.vr.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.NetUtils;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.entry.ChannelTypeResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.smarttab.SmartTabLayout;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.util.DMG;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerFragment extends BaseFragment {

	private static final String TAG = "VideoPagerFragment";
	private ViewPager viewpager;
	private VideoPagerAdapter pagerAdapter;
	private FragmentManager fragmentManager;
	private View rootView;
	private EmptyLayout emptyView;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	private SmartTabLayout tab_layout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is kept when the fragment's view is recreated. A View can have only one
		// parent, so it is detached from its previous container before being returned again, and
		// the fetch is not repeated.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_video_pager, container, false);
			tab_layout = (SmartTabLayout) rootView.findViewById(R.id.tab_layout);
			viewpager = (ViewPager) rootView.findViewById(R.id.viewpager);
			pagerAdapter = new VideoPagerAdapter(getChildFragmentManager(), getContext());
			fragmentManager = getChildFragmentManager();

			emptyView = new EmptyLayout(getActivity(), rootView.findViewById(R.id.empty_view));
			emptyView.setLoadingText("");
			emptyView.setErrorButtonShow(true);
			emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
			emptyView.setErrorButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A network type of 0 is treated as no connection: the retry then only shows a
					// toast and the error view stays.
					if (NetUtils.getNetWorkType(getActivity()) == 0) {
						DMG.showToast(RT.getString(R.string.error_net_error));
					} else {
						typeListApi();
					}
				}
			});

			if (NetUtils.getNetWorkType(getActivity()) == 0) {
				emptyView.setErrorText(RT.getString(R.string.error_net_error));
				emptyView.showError();
			} else {
				typeListApi();
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Channel types received so far; created on the first successful response and appended to on
	 * every later one.
	 */
	private List<ChannelTypeResult.Type> mTypes;

	private void typeListApi() {
		emptyView.showLoading();
		// The page argument 1 and TAG go to the API. The callback parses the raw string with Gson
		// before looking at errcode, so a body that parses to null shows the error view whatever
		// the code is.
		API_HomePage.ins().getHomePageList(1, TAG, new StringResponseCallback() {
			@Override
			public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
				ChannelTypeResult typeResult = new Gson().fromJson(result, ChannelTypeResult.class);
				if (typeResult == null) {
					emptyView.showError();
				} else if (ResponseResult.ResultStatus.OK != errcode) {
					DMG.showToast(RT.getErrorMessage(errcode));
					emptyView.showError();
				} else {
					initRequestType(typeResult);
				}
				return false;
			}
		});
	}

	private void initRequestType(ChannelTypeResult typeResult) {
		if (mTypes == null)
			mTypes = new ArrayList<ChannelTypeResult.Type>();
		mTypes.addAll(typeResult.getData());
		initVideoPager();
	}

	private void initVideoPager() {
		// An empty type list shows the empty state and leaves the pager without an adapter.
		if (mTypes.size() == 0) {
			emptyView.showEmpty();
		} else {
			emptyView.showContent();
			// Each type becomes its own page, in response order: its tid travels in the "typeid"
			// argument and its name becomes the tab title.
			for (ChannelTypeResult.Type title : mTypes) {
				VideoListFragment fragment = new VideoListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("typeid", title.getTid());
				fragment.setArguments(bundle);
				pagerAdapter.addFragment(fragment, title.getName());
			}
			// Keeps two pages on each side of the current one alive, so switching between nearby
			// tabs does not recreate their lists.
			viewpager.setOffscreenPageLimit(2);
			viewpager.setAdapter(pagerAdapter);
			// The tab strip is bound after the adapter is set, so it reads the page titles that
			// were just added.
			tab_layout.setViewPager(viewpager);
		}
	}

	/**
	 * Backed by the enclosing fragment's fragments and titles lists, which share each position;
	 * addFragment must fill both before the adapter is attached.
	 */
	class VideoPagerAdapter extends FragmentPagerAdapter {
		public VideoPagerAdapter(FragmentManager fm, Context mContext) {
			super(fm);
		}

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
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
			// drop and re-request all items rather than keep the old ones.
			return FragmentPagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
}
