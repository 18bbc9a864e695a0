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
 * first empty one; {@code $code} in it stands for the code of the last text message) and
 * {@code back} presses back); the screen is printed after each step.
 * <p>
 * It plays the phone around the app: a soft keyboard that is up while the user types, text
 * messages that the server sends to the phone, Allow on each permission the app asks for, a
 * microphone and a speaker, the lifecycle of the activity beneath the one on top, files opened
 * with their type, the services the app starts, the notifications it posts, and its task.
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
    /** Activities under another one: paused and stopped until they are on top again. */
    private final java.util.Set<Activity> mStopped = new java.util.HashSet<>();
    /** The services the app started, by class name. */
    private final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> mServices = new HashMap<>();
    private int mStartId;
    /** The app's task on the phone, which the app may finish as a whole. */
    private android.app.ActivityManager.AppTask mTask;
    private int mTextMessagesRead;
    private String mLastCode;
    /** The permission requests the user has answered. */
    private final List<Object> mAnswered = new ArrayList<>();
    /** The screen's height without the soft keyboard. */
    private int mScreenHeight;

    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server at " + StandInServer.start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        PlaybackDevice.install();
        Microphone.install();
        org.robolectric.shadows.ShadowActivityManager activities = shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        mTask = org.robolectric.shadows.ShadowAppTask.newInstance();
        activities.setAppTasks(java.util.Collections.singletonList(mTask));
        shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .setSoftInputVisibilityHandler(this::keyboard);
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
                    ((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(field, 0);
                    keyboard(true);
                    field.setText(text.trim().substring("type:".length()).replace("$code", String.valueOf(mLastCode)));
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
        if (link.startsWith("file:")) {
            // a file manager opens a file with the type its extension names
            String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(link));
            intent.setDataAndType(intent.getData(), type != null ? type : "application/octet-stream");
        }
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(target != null
                ? new android.content.ComponentName(app, target.activityInfo.name) : launch.getComponent());
        return intent;
    }

    private void deliver(Intent intent) throws ClassNotFoundException, InterruptedException {
        for (ActivityController<? extends Activity> controller : mControllers) {
            Activity activity = controller.get();
            if (activity.getClass().getName().equals(intent.getComponent().getClassName())
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                if (mStopped.contains(activity)) {
                    // its task comes to the front: the activities above it close, it is on top again
                    for (ActivityController<? extends Activity> above : mControllers.subList(mControllers.indexOf(controller) + 1, mControllers.size())) {
                        above.get().finish();
                    }
                    settle();
                }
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
                ActivityController<? extends Activity> beneath = controllerOf(caller);
                if (beneath != null && !mStopped.contains(caller)) {
                    // the keyboard goes down as the user moves on to another screen
                    ((android.view.inputmethod.InputMethodManager) caller.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(caller.getWindow().getDecorView().getWindowToken(), 0);
                    beneath.pause();
                }
                launch(started);
                mStartedBy.put(mCurrent, new Object[]{caller, started});
                if (beneath != null && mStopped.add(caller)) {
                    beneath.stop();
                }
                changed = true;
            }
            changed |= runServices();
            readTextMessages();
            answerPermissions();
            if (shadowOf(mTask).isFinishedAndRemoved()) {
                // the app finished its task: every activity in it goes
                for (ActivityController<? extends Activity> controller : mControllers) {
                    controller.get().finish();
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(mControllers)) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    if (!mStopped.contains(activity)) {
                        controller.pause();
                    }
                    mControllers.remove(controller);
                    // the one beneath comes back on top, with the result of the one that finished
                    ActivityController<? extends Activity> top = mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1);
                    boolean back = top != null && !top.get().isFinishing() && mStopped.remove(top.get());
                    if (back) {
                        top.restart();
                    }
                    returnResult(activity);
                    if (back) {
                        top.resume().topActivityResumed(true);
                    }
                    if (mStopped.remove(activity)) {
                        controller.destroy();
                    } else {
                        controller.stop().destroy();
                    }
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

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : mControllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** The services the app started run: created once, then given each start; one that stopped itself is destroyed. */
    @SuppressWarnings("unchecked")
    private boolean runServices() throws ClassNotFoundException {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = mServices.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
                mServices.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++mStartId);
            ran = true;
        }
        for (String name : new ArrayList<>(mServices.keySet())) {
            if (shadowOf(mServices.get(name).get()).isStoppedBySelf()) {
                mServices.remove(name).destroy();
            }
        }
        return ran;
    }

    /** A text message the server sent to the phone: the user reads it (its code can be typed as $code). */
    private void readTextMessages() {
        List<String[]> messages = StandInServer.textMessages();
        for (; mTextMessagesRead < messages.size(); mTextMessagesRead++) {
            String[] message = messages.get(mTextMessagesRead);
            System.out.println("(text message to " + message[0] + ": " + message[1] + ")");
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\d{4,}").matcher(message[1]);
            if (code.find()) {
                mLastCode = code.group();
            }
        }
    }

    /** The user taps Allow on each permission the app asks for, and the answer goes back to it. */
    private void answerPermissions() {
        if (mCurrent == null || mCurrent.isFinishing()) {
            return;
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(mCurrent).getLastRequestedPermission();
        if (request == null || mAnswered.contains(request)) {
            return;
        }
        mAnswered.add(request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        System.out.println("(allowed " + String.join(", ", request.requestedPermissions) + ")");
        mCurrent.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * The soft keyboard: while it is up it covers the lower 40 % of the screen, which the app
     * sees in the window's visible frame and in a layout pass of the whole window, as on a phone.
     */
    private void keyboard(boolean shown) {
        if (mCurrent == null) {
            return;
        }
        android.view.Display display = org.robolectric.shadows.ShadowDisplay.getDefaultDisplay();
        if (mScreenHeight == 0) {
            mScreenHeight = display.getHeight();
        }
        shadowOf(display).setHeight(shown ? mScreenHeight * 3 / 5 : mScreenHeight);
        View decor = mCurrent.getWindow().getDecorView();
        forceLayout(decor);
        decor.requestLayout();
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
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
        System.out.println("=== " + step + ": " + (mCurrent == null ? "no screen left" : mCurrent.getClass().getSimpleName()));
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                System.out.println("--- dialog");
            }
            printTexts(roots.get(i));
        }
        // the status bar: what the app's notifications say
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            if ("leakcanary".equals(notification.getChannelId())) {
                continue; // the leak watcher's debug notices: it sees the activities Robolectric keeps
            }
            android.os.Bundle extras = notification.extras;
            int max = extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX);
            System.out.println("--- notification: " + extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " | " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                    + (max > 0 ? " | " + extras.getInt(android.app.Notification.EXTRA_PROGRESS) + "/" + max : ""));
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

    /** The view showing this text, one that takes taps itself first (a button before a status line of the same words). */
    private View findByText(String text) {
        List<View> roots = roots();
        // dialogs are on top, so they are searched first
        for (boolean tappable : new boolean[]{true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = findByText(roots.get(i), text, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findByText(View view, String text, boolean tappable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())
                && (!tappable || view.isClickable())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text, tappable);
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
