/*
 * ViewPager transformer that fades the album-cover view while holding it still, and keeps other
 * views fully opaque and unshifted. Position is the page's offset in page widths; within [-1, 1]
 * the cover's alpha drops as the offset grows, and outside that range the page is made
 * transparent.
 */
package com.ximalaya.ting.himalaya.ui.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.utils.ZRLog;

/**
 * 专辑封面切换动画
 */
public class DepthAlphaPageTransformer implements ViewPager.PageTransformer {
	
	// 缩放的倍数
    private static final float MIN_SCALE = 0.75f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {
    	
    	// 获取view的宽度
        int pageWidth = view.getWidth();
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
        	ZRLog.e("1");
            ViewHelper.setAlpha(view, 0);
        } else if (position <= 0) { // [-1,0] 已经进入屏幕
        	// Only the view with id ll_view_album_cover fades; any other view is set to full alpha
        	// and no shift.
        	if(R.id.ll_view_album_cover == view.getId()){
        		
        		
        		ViewHelper.setAlpha(view, 1 + position);
                // Shifting back by the distance the page slid keeps the cover over the same spot:
                // at -0.5, alpha is 0.5 and the shift is half a width.
                ViewHelper.setTranslationX(view, pageWidth * -position);
                // At exactly -1 the cover is fully transparent and is hidden; any nearer position
                // shows it again.
                if(position == -1){
                	view.setVisibility(View.GONE);
                }else{
                	if(view.getVisibility() == View.GONE){
                    	view.setVisibility(View.VISIBLE);
                    }
                }
        	}else{
        		ViewHelper.setAlpha(view, 1);
        		ViewHelper.setTranslationX(view, 0);
        	}
            
            
        } else if (position <= 1) { // (0,1]  从当前向后滑
            // Fade the page out.
        	if(R.id.ll_view_album_cover == view.getId()){
        		ViewHelper.setAlpha(view, 1 - position);
                ViewHelper.setTranslationX(view, pageWidth * -position);
        	}else{
        		ViewHelper.setAlpha(view, 1);
        		ViewHelper.setTranslationX(view, 0);
        	}

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewHelper.setAlpha(view, 0);
        }
    }

}
