/*
 * Shows a three-page swipeable introduction and then hands off to HomePageAct. initView inflates
 * three content layouts into a list that ViewPagerAdapter feeds to the ViewPager, and takes the
 * start button from the last page. Three indicator dots live in pointlist. Both the first render
 * and the page-change listener go through setShowPicByPosition, so the dot for the current page is
 * marked as selected. The start button and the back key both leave through Common.JumpActivity.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ViewPagerAdapter;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {
    private String TAG = "GuideActivity";

    private ViewPager mGuideViewPager;
    private ViewPagerAdapter mGuideViewAdapter;
    private ArrayList<View> mViews;
    private int mCurrentIndex;
    private View mView;
    /**
     * Sized 3 to match the three inflated pages and the three pointImage ids; adding a page needs
     * another slot and another dot id.
     */
    private ImageView []pointlist=new ImageView[3];
    private Button mStartBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide_view);
        Utils.LOGD(getClass(),"onCreate（）");
        // Must run before the listener is attached, because initView is what assigns mStartBtn;
        // reversing the order would dereference null.
        initView();
        mStartBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Utils.LOGD(GuideActivity.class,"mStartBtn");
                Common.JumpActivity(GuideActivity.this, HomePageAct.class, true);
            }
         
        });

    }

    /**
     * Function:  初始化页面
     */
    private void initView(){
        mGuideViewPager=(ViewPager)findViewById(R.id.guide_view_pager);

        mViews = new ArrayList<View>();
        mView = LayoutInflater.from(this).inflate(R.layout.act_guide_content_view1, null);
        mViews.add(mView);
        mView = LayoutInflater.from(this).inflate(R.layout.act_guide_content_view2, null);
        mViews.add(mView);
        // mView is reused for each page, so after this line it holds the last page, which is where
        // start_btn is looked up.
        mView = LayoutInflater.from(this).inflate(R.layout.act_guide_content_view4, null);
        mViews.add(mView);
        // The button is searched inside the inflated page, because this page is not part of the
        // activity's content view at this point.
        mStartBtn=(Button) mView.findViewById(R.id.start_btn);

        mGuideViewAdapter = new ViewPagerAdapter(mViews);
        mGuideViewPager.setAdapter(mGuideViewAdapter);
        pointlist[0]=(ImageView)findViewById(R.id.pointImage1);
        pointlist[1]=(ImageView)findViewById(R.id.pointImage2);
        pointlist[2]=(ImageView)findViewById(R.id.pointImage3);
        mGuideViewPager.setOnPageChangeListener(new MyOnPageChangeListener(pointlist));
        // Marks the first dot as selected before any swipe happens; after that, the listener keeps
        // the dots in step.
        setShowPicByPosition(0,pointlist);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Utils.LOGD(GuideActivity.class,"onKeyDown: back pressed");
            Common.JumpActivity(GuideActivity.this, HomePageAct.class, true);
            // Returning false without calling super skips the default back handling; leaving the
            // screen is done by the jump instead.
            return false;
        }
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据位置设置展示图片
     * @param position
     * @param iv
     */
    private void setShowPicByPosition(int position, ImageView[] iv){
        // Marks every dot, selecting only the one whose index equals position. For example,
        // position 2 gives unselected, unselected, selected; a position outside 0..length-1 leaves
        // all dots unselected.
        int iv_size = iv.length;
        for(int i=0; i<iv_size; i++){
            if(i == position){
                iv[i].setImageResource(R.drawable.selected_white);
            }
            else{
                iv[i].setImageResource(R.drawable.unselected_white);
            }
        }
    }

    /**
     * Holds the same array that initView built; only onPageSelected does any work, passing the new
     * page index straight to setShowPicByPosition.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private ImageView[] iv;
        public MyOnPageChangeListener(ImageView[] iv){
            this.iv = iv;
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            setShowPicByPosition(arg0, iv);
        }
    }
}
