package com.ximalaya.ting.himalaya;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does, under Robolectric: the stand-in server up, the Application
 * of the manifest created, the launcher activity built and resumed; then prints what is on screen
 * (the visible texts of the view tree and of any dialog). Not a test (Surefire's default pattern
 * does not match it); run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 * <p>
 * {@code -Dstart.link=xmly-intl://...} delivers a link to the launcher afterwards, and
 * {@code -Dstart.tap=Text} taps the view showing that text (several taps separated by {@code |};
 * a step {@code link:xmly-intl://...} delivers that link then, {@code #name} taps the view with id
 * {@code R.id.name} (icon-only buttons), {@code type:text} types into the focused field (else the
 * first empty one) and {@code back} presses back);
 * the screen is printed after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen size today
public class AppStart {

    /** Virtual time given to the app after each step (animations, delayed work, replies). */
    private static final long SETTLE_MILLIS = 3000;

    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private Activity mCurrent;
    /** Each activity the app started, with the activity that started it and its intent. */
    private final Map<Activity, Object[]> mStartedBy = new HashMap<>();

    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server at " + StandInServer.start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        PlaybackDevice.install();
        // the phone's storage: mounted, with room for downloads
        java.io.File downloads = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(downloads, 100000, 100000, 100000);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        launch(launch);
        settle();
        print("start");

        String link = System.getProperty("start.link");
        if (!TextUtils.isEmpty(link)) {
            deliver(linkIntent(app, link, launch));
            settle();
            print("link " + link);
        }

        String taps = System.getProperty("start.tap");
        if (!TextUtils.isEmpty(taps)) {
            for (String text : taps.split("\\|")) {
                if (text.trim().startsWith("link:")) {
                    String step = text.trim().substring("link:".length());
                    deliver(linkIntent(app, step, launch));
                    settle();
                    print("link " + step);
                    continue;
                }
                if (text.trim().equals("back")) {
                    mCurrent.onBackPressed();
                    settle();
                    print("back");
                    continue;
                }
                if (text.trim().startsWith("type:")) {
                    EditText field = findField();
                    if (field == null) {
                        System.out.println("\n(no text field on screen)");
                        break;
                    }
                    field.requestFocus();
                    field.setText(text.trim().substring("type:".length()));
                    settle();
                    print(text.trim());
                    continue;
                }
                View view = text.trim().startsWith("#") ? findById(text.trim().substring(1)) : findByText(text.trim());
                if (view == null) {
                    System.out.println("\n(nothing on screen shows \"" + text.trim() + "\")");
                    break;
                }
                touch(view);
                settle();
                print("tap \"" + text.trim() + "\"");
            }
        }
    }

    // ---------------------------------------------------------------- activities

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        mControllers.add(controller);
        controller.setup();
        mCurrent = controller.get();
    }

    /** A link goes to the running launcher (it is single-task), else starts it. */
    /** A link for the activity whose intent filter in the manifest takes it (else the launcher). */
    private static Intent linkIntent(Application app, String link, Intent launch) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(target != null
                ? new android.content.ComponentName(app, target.activityInfo.name) : launch.getComponent());
        return intent;
    }

    private void deliver(Intent intent) throws ClassNotFoundException {
        for (ActivityController<? extends Activity> controller : mControllers) {
            Activity activity = controller.get();
            if (activity.getClass().getName().equals(intent.getComponent().getClassName())
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                controller.newIntent(intent);
                mCurrent = activity;
                return;
            }
        }
        launch(intent);
    }

    /**
     * Lets virtual time pass and real replies arrive; an activity that the app starts meanwhile is
     * built and becomes the one on screen, one that finishes is destroyed.
     */
    private void settle() throws ClassNotFoundException, InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        int quiet = 0;
        while (System.currentTimeMillis() < end || quiet < 3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() == null) {
                    System.out.println("(the app asked another app: " + started + ")");
                    continue;
                }
                Activity caller = mCurrent;
                launch(started);
                mStartedBy.put(mCurrent, new Object[]{caller, started});
                changed = true;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(mControllers)) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    returnResult(activity);
                    controller.pause().stop().destroy();
                    mControllers.remove(controller);
                    changed = true;
                }
            }
            if (mCurrent == null || mCurrent.isDestroyed()) {
                mCurrent = mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1).get();
            }
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(20);
            if (System.currentTimeMillis() > end + 10000) {
                break;
            }
        }
    }

    /** What a finished activity set as its result goes back to the activity that started it for one. */
    private void returnResult(Activity finished) {
        Object[] start = mStartedBy.remove(finished);
        if (start == null || start[0] == null || ((Activity) start[0]).isDestroyed()) {
            return;
        }
        try {
            shadowOf((Activity) start[0]).receiveResult((Intent) start[1],
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity(): no result goes back
        }
    }

    // ---------------------------------------------------------------- screen

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (mCurrent == null) {
            return roots;
        }
        roots.add(mCurrent.getWindow().getDecorView());
        if (mCurrent instanceof FragmentActivity) {
            addDialogs(((FragmentActivity) mCurrent).getSupportFragmentManager().getFragments(), roots);
        }
        // a plain dialog the screen shows (not one of a dialog fragment)
        Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && latest.getWindow() != null
                && !roots.contains(latest.getWindow().getDecorView())) {
            roots.add(latest.getWindow().getDecorView());
        }
        return roots;
    }

    /** The showing dialogs of these fragments and of the fragments inside them. */
    private static void addDialogs(List<Fragment> fragments, List<View> roots) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                    roots.add(dialog.getWindow().getDecorView());
                }
            }
            if (fragment.isAdded()) {
                addDialogs(fragment.getChildFragmentManager().getFragments(), roots);
            }
        }
    }

    private void print(String step) {
        System.out.println();
        System.out.println("=== " + step + ": " + (mCurrent == null ? "no activity" : mCurrent.getClass().getSimpleName()));
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                System.out.println("--- dialog");
            }
            printTexts(roots.get(i));
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                String mark = view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " [x]" : "";
                System.out.println("  " + text.toString().replace('\n', ' ') + mark);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private View findByText(String text) {
        List<View> roots = roots();
        // dialogs are on top, so they are searched first
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findByText(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findById(String name) {
        int id = mCurrent.getResources().getIdentifier(name, "id", mCurrent.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
            View found = find(roots.get(i), id, null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The focused text field, else the first empty one on screen. */
    private EditText findField() {
        View focused = mCurrent.getCurrentFocus();
        if (focused instanceof EditText && focused.isShown()) {
            return (EditText) focused;
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), 0, EditText.class);
            if (found != null) {
                return (EditText) found;
            }
        }
        return null;
    }

    /** The first visible view with this id, or (id 0) the first visible empty field of this type. */
    private static View find(View view, int id, Class<? extends TextView> field) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (id != 0 ? view.getId() == id
                : field.isInstance(view) && TextUtils.isEmpty(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, field);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself when it takes clicks, else the nearest parent that does. */
    /** A finger down and up on the middle of the view, through its window, as a user taps. */
    private static void touch(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            clickable(view).performClick();
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        if (x >= root.getWidth() || y >= root.getHeight()) {
            // below the fold: what a user would scroll to and tap
            clickable(view).performClick();
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null ? v : view;
    }
}
