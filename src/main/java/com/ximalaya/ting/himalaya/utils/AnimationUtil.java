/*
 * Static helpers that start or clear animations on a view: a steady spin, slides in and out on the
 * right from anim resources, and an animated turn to a given angle.
 */
package com.ximalaya.ting.himalaya.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ximalaya.ting.himalaya.R;

/**
 * 动画工具类
 */
public class AnimationUtil {

    /**
     * 匀速旋转动画
     */
    public static void rotateView(Context context, View view) {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator keeps the spin at a constant speed.
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
    }

    /**
     * ObjectAnimator.ofFloat 动画
     */
    public static void reverseVertical(View view, float rotation) {
        // With one value given, ObjectAnimator starts from the view's current rotation.
        ObjectAnimator reverse = ObjectAnimator.ofFloat(view, "rotation", rotation);
        // Duration scales with the angle left to turn, 50 ms per 180 degrees: turning from 0 to 90
        // takes 25 ms, and it takes 0 ms if the view is already at the target.
        reverse.setDuration((long) (50.0f * (Math.abs(view.getRotation() - rotation) / 180.0f)));
        reverse.start();
    }

    /**
     * view从右边进入
     */
    public static void slideInFromRight(Context context, View view) {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        view.startAnimation(operatingAnim);
    }

    /**
     * view从右侧消失
     */
    public static void slideOutToRight(Context context, View view) {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
        view.startAnimation(operatingAnim);
    }

    /**
     * 停止动画
     */
    public static void stopAnimation(View view) {
        // clearAnimation stops animations started with startAnimation, not ObjectAnimator ones.
        view.clearAnimation();
    }
}
