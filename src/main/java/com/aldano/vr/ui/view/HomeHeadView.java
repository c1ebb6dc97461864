/*
 * Home screen header that combines a banner carousel, a horizontal strip of at most four subject
 * entries and a "more" link. onFinishInflate looks up the child views and wires the strip's
 * adapter and click handler, so the setters only work after inflation has finished. setSubjectData
 * trims the list, shows or hides the link from a separate count, and replaces subjectData, which
 * the click handler reads by position to open a video list. startLoop and stopLoop pass straight
 * through to the banner.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.vr.R;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.server.entry.HotDetailResult;
import com.aldano.vr.ui.activity.MoreColumnActivity;
import com.aldano.vr.ui.adapter.SubjectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页headview
 */
public class HomeHeadView extends LinearLayout{
    private BannerView banner_view;
    private RecyclerView rv_subject;
    /**
     * The list currently shown in the strip. setSubjectData replaces it as a whole, and the click
     * handler reads it, so positions refer to the trimmed list.
     */
    private List<HotDetailResult.Hot> subjectData;
    private SubjectAdapter subjectAdapter;
    private TextView commentTitle;
    private View line;
    private TextView moreTxt;

    public HomeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentTitle = (TextView) findViewById(R.id.recomment_title);
        line = findViewById(R.id.line);

        banner_view = (BannerView) findViewById(R.id.banner_view);
        banner_view.setBannerSign(BannerView.TYPE_BANNER);
        rv_subject = (RecyclerView) findViewById(R.id.rv_subject);
        moreTxt = (TextView) findViewById(R.id.rv_more);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        //设置水平滚动
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_subject.setLayoutManager(llm);
        rv_subject.setHasFixedSize(true);
        // subjectData has normally not been set yet at this point, so the adapter starts with
        // whatever the field holds. The real list arrives later through setSubjectData and
        // updateData.
        subjectAdapter = new SubjectAdapter(getContext(),subjectData);
        // The list is read when the click happens, not when the handler is created, so a click
        // always indexes into the latest list given to setSubjectData.
        subjectAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long group) {
                //点击item跳转详情
                ViewGT.gotoVideoListActivity(getContext(),subjectData.get(position).getCid(),subjectData.get(position).getTitle());
            }
        });
        rv_subject.setAdapter(subjectAdapter);

    }

    /**
     * 展示精彩推荐dataTitle
     */
    public void setDataTitleVisible(String title){
        // Wraps the title in dashes, so "Hot" shows as "-Hot-", and reveals it together with its
        // divider line.
        commentTitle.setText("-"+title+"-");
        commentTitle.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
    }

    public void setBannerData(List<BannerResult.Banner> data){
        banner_view.setData(data);
    }

    /**
     * Keeps only the first four items. The "more" link depends on cunt rather than on the list
     * size. For example, six items with cunt 6 show items 0 to 3 plus the link. Null data gives an
     * empty strip.
     */
    public void setSubjectData(List<HotDetailResult.Hot> data,int cunt){
        List<HotDetailResult.Hot> newdata = new ArrayList<>();
        if(data != null && data.size() > 4) {
            for (int i = 0;i<4;i++){
                newdata.add(data.get(i));
            }
        }else if (data != null){
            newdata.addAll(data);
        }
        // Only a count above four shows the link, which opens MoreColumnActivity. The click
        // listener is set again on each such call.
        if (cunt > 4){
            moreTxt.setVisibility(View.VISIBLE);
            moreTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().startActivity(new Intent(getContext(), MoreColumnActivity.class));
                }
            });
        }else{
            moreTxt.setVisibility(View.GONE);
        }
        subjectData = newdata;
        subjectAdapter.updateData(subjectData);
        // Reveals the divider and the title just as setDataTitleVisible does, but leaves the title
        // text unchanged.
        this.findViewById(R.id.line).setVisibility(VISIBLE);
        this.findViewById(R.id.recomment_title).setVisibility(VISIBLE);
    }

    /**
     * 开始轮播
     */
    public void startLoop(){
        banner_view.startLoop();
    }
    /**
     * 停止轮播
     */
    public void stopLoop(){
        banner_view.stopLoop();
    }

}
