/*
 * Decides whether the status bar may be restyled and then applies a transparent bar and light or
 * dark icons through the platform's system UI flags, adding reflective calls for two vendor window
 * extensions. canChangeColor must run first, because it sets the static flag that transparencyBar
 * and setStatusBarColor check before doing anything. setStatusBarColor is the main entry: night
 * mode forces its boolean to true, then it tries the standard flag path, a setExtraFlags path and
 * a meizuFlags path in a version-dependent order. changeColorByView picks that boolean from a
 * background drawable and hands it to setStatusBarColorDelay, which applies it 500 ms later on the
 * fragment's view.
 */
package com.ximalaya.ting.android.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarManager {
    
    /**
     * Process-wide gate read by transparencyBar and setStatusBarColor; it stays false until
     * canChangeColor sets it.
     */
    public static boolean CAN_CHANGE_STATUSBAR_COLOR;
    /**
     * Largest RGB distance from black at which isTextColorSimilar still counts a colour as dark.
     */
    private static final double COLOR_THRESHOLD = 180D;
    /**
     * Set only through setIsNightMode; while true, setStatusBarColor ignores its argument and uses
     * true.
     */
    private static boolean mIsNightMode = false;
    /**
     * 是否可以修改状态栏颜色
     */
    public static void canChangeColor(Window window){
        // API 23 and later always qualify; API 21–22 qualify only when isMeiZu or isXiaoMi finds
        // the vendor extension, and nothing earlier qualifies.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
           CAN_CHANGE_STATUSBAR_COLOR = true;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(isMeiZu(window) || isXiaoMi(window)){
                CAN_CHANGE_STATUSBAR_COLOR = true;
            }
        } else {
            CAN_CHANGE_STATUSBAR_COLOR = false;
        }
    }
    /**
     * 检测是否是支持状态栏深色模式的小米系统
     */
    static boolean isXiaoMi(Window window) {
        boolean result = false;
        // The reflective lookups run only when Build.MANUFACTURER matches exactly; any class,
        // field or method missing throws, and the catch leaves the result false.
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                result = true;
            }catch (Exception e){
            }
        }
        return result;
    }
    /**
     * 检测是否是支持深色状态栏图标的魅族系统
     */
    static boolean isMeiZu(Window window) {
        boolean result = false;
        try {
            // A missing hasSmartBar method on Build ends the check at once with false, before any
            // field lookup.
            Method method = Build.class.getMethod("hasSmartBar");
        } catch (final NoSuchMethodException e) {
            return result;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            // Both fields must exist on the platform LayoutParams class; either lookup failing
            // leaves the result false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            result = true;
        } catch (Exception e) {

        }
        return result;
    }




    /**
     * 透明状态栏
     */
    public static void transparencyBar(Activity activity) {
		// Any activity whose class name contains this text keeps its window flags untouched.
		if(activity.getClass().getName().contains("WelComeActivity")){
			return;
		}
		if(!CAN_CHANGE_STATUSBAR_COLOR) {
		    return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Layout-fullscreen with layout-stable lets content draw under the status bar while
            // keeping stable insets, so the transparent colour below shows the content beneath it.
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19–20 the window cannot take a bar colour, so the translucent flag is the
            // only way to get a see-through bar.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

	public static void  setIsNightMode(boolean isNightMode){
		mIsNightMode = isNightMode;
	}

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        // Used when the platform dimension is missing: 24 dp rounded to pixels, e.g. density 2.75
        // gives 24 × 2.75 + 0.5 = 66.5, truncated to 66.
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param darkText true for dark status bar icons and text (on a light background)
     */
    public static void setStatusBarTextColor(Activity activity, boolean darkText) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Reads the current flags and changes only the light-status-bar bit, so other system UI
        // flags such as the layout ones stay set.
        int flag = decorView.getSystemUiVisibility();
        if (darkText) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flag);
    }

    /**
     * 设置状态栏颜色
     *
     * @param isLightTextStatus true表示亮色调
     */
    public static void setStatusBarColor(final Window window, boolean isLightTextStatus) {
        if (window == null) {
            return;
        }
		// Night mode overrides the caller's choice before the gate is even checked.
		if(mIsNightMode){
			isLightTextStatus = true;
		}
		if(!CAN_CHANGE_STATUSBAR_COLOR) {
		    return;
        }
        // On API 23+ the standard flag is always applied, and each vendor path is added on top
        // when BuildProperties reports that system; below 23 the setExtraFlags path is tried first
        // and meizuFlags is used only if it returned false.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
            setStatusBarColorForM(window, isLightTextStatus);
            if(BuildProperties.isMIUI()){
                setStatusBarColorForMi(window, isLightTextStatus);
            }
            if(BuildProperties.isFlyme()){
                setStatusBarColorForMeiZu(window, isLightTextStatus);
            }
        } else {
            boolean resultMi = setStatusBarColorForMi(window, isLightTextStatus);
            if (!resultMi) {
              setStatusBarColorForMeiZu(window, isLightTextStatus);
            }

        }
    }

    public static void setStatusBarColorDelay(final Window window, final boolean isLightTextStatus, final BaseFragment fragment){
        // These checks run only when the task is scheduled; run() rechecks just the paused state,
        // so the fragment may have changed in the 500 ms between.
        if(fragment != null
                && fragment.canUpdateUi()
                && !fragment.isHidden()
                && fragment.getView() != null) {
            fragment.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 这些页面暂停后不再修改状态栏颜色
                    if((fragment.getClass().getName().contains("MySpaceFragment")
                                    || fragment.getClass().getName().contains("PlayFragment")
                                    || fragment.getClass().getName().contains("AnchorSpaceFragment")
                                    || fragment.getClass().getName().contains("FindingFragment"))
                            && fragment.hasPaused){
                            // A matching fragment that has paused in the meantime skips the
                            // update, so its status bar style does not overwrite the one set by
                            // whatever page is now shown.
                            return;
                    }
                    StatusBarManager.setStatusBarColor(window,isLightTextStatus);
                }
            }, 500);
        }
    }

    /**
     * 设置小米状态栏颜色
     */
    private static boolean setStatusBarColorForMi(Window window, boolean isLightTextStatus) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask; passing the dark-mode bit as the mask
                // with either that bit or 0 as the value sets or clears only that bit.
                method.invoke(window, isLightTextStatus ? darkModeFlag : 0, darkModeFlag);
                result = true;
            }catch (Exception e){
            }
        }

        return result;
    }


    /**
     * 设置魅族状态栏颜色
     */
    private static boolean setStatusBarColorForMeiZu(Window window, boolean isLightTextStatus) {
        boolean result = false;
        // Read-modify-write on the window's own LayoutParams: the bit is set or cleared in
        // meizuFlags and written back with setAttributes so the window applies it.
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (isLightTextStatus) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            result = true;
            // Access is reset only on success; an exception skips these lines and returns false.
            darkFlag.setAccessible(false);
            meizuFlags.setAccessible(false);
        }catch (Exception e){

        }
        return result;
    }

    /**
     * 设置6.0状态栏颜色
     *
     * @param isLightTextStatus true表示亮色调
     */
    @SuppressWarnings("ResourceType")
    private static void setStatusBarColorForM(Window window, boolean isLightTextStatus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            int flag = decorView.getSystemUiVisibility();
            // If the light-status-bar bit is already set and true is requested, nothing is
            // changed, including the bar colour and content foreground.
            if((flag & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR && isLightTextStatus){
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The bar itself is made transparent, so only the icon style differs between true and
            // false.
            window.setStatusBarColor(Color.TRANSPARENT);
            if (isLightTextStatus) {
                // The light-status-bar flag makes the platform draw dark icons, so true gives dark
                // icons and false gives light ones.
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flag);
            View framLayout = window.findViewById(android.R.id.content);
            if (framLayout != null) {
                // Clears any foreground on the content frame, which could otherwise cover the area
                // drawn under the bar.
                framLayout.setForeground(null);
            }

            Class<? extends Window> clazz = window.getClass();
            try {
                Method method = clazz.getMethod("setStatusBarIconColor", int.class);
                // Optional window method found by reflection: true passes black and false passes
                // white; its absence only prints the stack trace.
                method.invoke(window, isLightTextStatus?Color.BLACK : Color.WHITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void changeColorByView(Drawable view,final Window window, final BaseFragment fragment){
        boolean isLightMode = true;
        try {
            if(view != null){
                if(view instanceof ColorDrawable){
                    // A background close to black yields false, which is passed on as
                    // isLightTextStatus; any bitmap yields false, and a null or other drawable
                    // keeps the default true.
                    isLightMode =  !isTextColorSimilar(Color.BLACK,((ColorDrawable) view).getColor());
                } else if(view instanceof BitmapDrawable){
                    isLightMode = false;
                }
            }
            StatusBarManager.setStatusBarColorDelay(window, isLightMode, fragment);

        }catch (Exception e){
            // Any failure while checking the drawable falls back to true, the same value used when
            // no colour can be read.
            StatusBarManager.setStatusBarColorDelay(window, true, fragment);
        }

    }


    private static boolean isTextColorSimilar(int color1, int color2){
        // Alpha is forced to opaque so that only the RGB channels count.
        color1 = color1 | 0xff000000;
        color2 = color2 | 0xff000000;
        int dataR = Color.red(color1) - Color.red(color2);
        int dataG = Color.green(color1) - Color.green(color2);
        int dataB = Color.blue(color1) - Color.blue(color2);
        // Euclidean RGB distance: against black, grey (100,100,100) gives √30000 ≈ 173.2 < 180 and
        // counts as similar, while (120,120,120) gives ≈ 207.8 and does not.
        double distance = Math.sqrt((dataR * dataR) + (dataG * dataG) + (dataB * dataB));
        if (distance < COLOR_THRESHOLD) {
            //黑色大部分时间
            return true;
        }
        return false;
    }


}
