/*
 * Drives the app as a phone would under Robolectric and prints each screen instead of asserting
 * anything. start sets up the phone around the app, launches the launcher activity, then runs the
 * steps of start.link and start.tap; after each step settle advances the looper and plays the
 * phone's part, and print writes out the screen. The activity stack lives in mControllers, last
 * entry on top, with mCurrent as the one on screen, mStopped marking those beneath and mStartedBy
 * linking each to its caller for results. roots lists the windows on screen bottom to top, and
 * every lookup by text, id or field searches them from the top down.
 */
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
import android.view.WindowManager;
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
 * with their type, the services the app starts, the notifications it posts, and its task; popup
 * windows over the screen, brief messages, the other apps a phone has (app store, browser,
 * e-mail, messages, a gallery with one picture, a camera), the pages web views load, and the
 * focus a touch gives a text field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen size today
public class AppStart {

    /** Virtual time given to the app after each step (animations, delayed work, replies). */
    private static final long SETTLE_MILLIS = 3000;

    /**
     * The activity stack, bottom first: launch appends, settle removes finished ones, and the
     * entry left last comes back on top when the one above it finishes.
     */
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    /**
     * The activity on screen, which taps, back, typing and permission answers go to; settle
     * replaces it with the top of the stack once it is destroyed, or with null when the stack is
     * empty.
     */
    private Activity mCurrent;
    /** Each activity the app started, with the activity that started it and its intent. */
    private final Map<Activity, Object[]> mStartedBy = new HashMap<>();
    /** Activities under another one: paused and stopped until they are on top again. */
    private final java.util.Set<Activity> mStopped = new java.util.HashSet<>();
    /** The services the app started, by class name. */
    private final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> mServices = new HashMap<>();
    /**
     * Start id given to each onStartCommand, incremented before use, so the first start gets 1.
     */
    private int mStartId;
    /** The app's task on the phone, which the app may finish as a whole. */
    private android.app.ActivityManager.AppTask mTask;
    /**
     * How many of the server's text messages were already read; only messages past this index are
     * handled, so each is read once.
     */
    private int mTextMessagesRead;
    /**
     * Last run of four or more digits found in a text message; null until one is found, replaced
     * by each later one.
     */
    private String mLastCode;
    /** What happened around the app during a step (messages, other apps), printed under the step. */
    private final List<String> mEvents = new ArrayList<>();
    /** The permission requests the user has answered. */
    private final List<Object> mAnswered = new ArrayList<>();
    /** The screen's height without the soft keyboard. */
    private int mScreenHeight;
    /** The brief messages already printed: the app's own bars, and the count of toasts. */
    private final java.util.Set<View> mMessagesRead = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    /**
     * Index into the shown toasts: those below it were already printed.
     */
    private int mToastsRead;
    /** The address each web view loaded last, as printed. */
    private final Map<android.webkit.WebView, String> mPagesRead = new java.util.WeakHashMap<>();
    /** The one picture in the phone's gallery (a PNG), and where the gallery serves it. */
    private byte[] mPicture;
    /**
     * The gallery's picture is read through this URI, which installApps registers with the content
     * resolver.
     */
    private static final Uri PICTURE = Uri.parse("content://media/external/images/media/1");

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before the test method; the printed address is whatever start
        // returns.
        System.out.println("stand-in server at " + StandInServer.start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The playback device, microphone, task and storage are in place before the first activity
        // is built, since launch runs its create through resume at once.
        PlaybackDevice.install();
        Microphone.install();
        org.robolectric.shadows.ShadowActivityManager activities = shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // The task list holds only mTask, which settle checks on each pass to see whether the app
        // finished its task.
        mTask = org.robolectric.shadows.ShadowAppTask.newInstance();
        activities.setAppTasks(java.util.Collections.singletonList(mTask));
        // Every show or hide of the soft keyboard the app asks for now goes through keyboard,
        // which shrinks or restores the display.
        shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .setSoftInputVisibilityHandler(this::keyboard);
        // the phone's storage: mounted, with room for downloads
        java.io.File downloads = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Total, free and available block counts are all 100000, so the downloads directory
        // reports no space in use.
        org.robolectric.shadows.ShadowStatFs.registerStats(downloads, 100000, 100000, 100000);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        installApps(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a launcher there is nothing to start, so the run ends here rather than later on
        // a null intent.
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        // Each phase follows the same order: act, settle so replies and new screens arrive, then
        // print under the step's label.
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
            // split takes a regular expression, so the bar is escaped; each trimmed step is tried
            // in order as a link, back, typing, an id and finally a text. Example: 'Log
            // in|type:$code|back' taps the text Log in, types the last code, then presses back.
            for (String text : taps.split("\\|")) {
                if (text.trim().startsWith("link:")) {
                    String step = text.trim().substring("link:".length());
                    deliver(linkIntent(app, step, launch));
                    settle();
                    print("link " + step);
                    continue;
                }
                if (text.trim().equals("back")) {
                    // A focusable popup takes the key first, as on a phone; only when none is
                    // showing does the activity handle back itself.
                    View popup = focusedPopup();
                    if (popup != null) {
                        // back goes to the focused popup, which closes
                        popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                        popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                    } else {
                        mCurrent.onBackPressed();
                    }
                    settle();
                    print("back");
                    continue;
                }
                if (text.trim().startsWith("type:")) {
                    // A step with nothing to type into ends the run, as does a tap whose target is
                    // not found below.
                    EditText field = findField();
                    if (field == null) {
                        System.out.println("\n(no text field on screen)");
                        break;
                    }
                    // Focus and the keyboard come before the text, so the field is focused on a
                    // shrunk screen when its text changes, as when a user types.
                    field.requestFocus();
                    ((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(field, 0);
                    keyboard(true);
                    // Example: after a text message containing 4821, type:$code sets the field to
                    // 4821.
                    field.setText(text.trim().substring("type:".length()).replace("$code", String.valueOf(mLastCode)));
                    settle();
                    print(text.trim());
                    continue;
                }
                // A leading # looks the rest up as a view id; anything else is matched against
                // visible texts.
                View view = text.trim().startsWith("#") ? findById(text.trim().substring(1)) : findByText(text.trim());
                if (view == null) {
                    System.out.println("\n(nothing on screen shows \"" + text.trim() + "\")");
                    break;
                }
                // A modal popup that swallows the tap keeps it from the target, which is then not
                // touched at all.
                if (!touchOutsidePopups(view)) {
                    touch(view);
                }
                if (view instanceof EditText && !view.isFocused()) {
                    view.requestFocus(); // a touch on a text field focuses it
                }
                settle();
                print("tap \"" + text.trim() + "\"");
            }
        }
    }

    // ---------------------------------------------------------------- activities

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // Only explicit intents are built: the component names the class to load, and
        // ClassNotFoundException ends the run. setup takes the activity through create, start and
        // resume, and the new controller goes on top of the stack.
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
        // Example: a link ending in .mp3 gets the type MimeTypeMap gives for mp3, or
        // application/octet-stream when it knows none.
        if (link.startsWith("file:")) {
            // a file manager opens a file with the type its extension names
            String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(link));
            intent.setDataAndType(intent.getData(), type != null ? type : "application/octet-stream");
        }
        // The activity that resolves the link, or the launcher when none does, is set as an
        // explicit component, since deliver and launch match and load activities by class name.
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(target != null
                ? new android.content.ComponentName(app, target.activityInfo.name) : launch.getComponent());
        return intent;
    }

    private void deliver(Intent intent) throws ClassNotFoundException, InterruptedException {
        // Takes the lowest live activity of the intent's class in the stack, passing over
        // finishing or destroyed ones; with none, a new one is launched on top.
        for (ActivityController<? extends Activity> controller : mControllers) {
            Activity activity = controller.get();
            if (activity.getClass().getName().equals(intent.getComponent().getClassName())
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                // Only a stopped activity needs the others cleared: settle destroys those finished
                // above it and restarts and resumes it before the intent arrives.
                if (mStopped.contains(activity)) {
                    // its task comes to the front: the activities above it close, it is on top again
                    for (ActivityController<? extends Activity> above : mControllers.subList(mControllers.indexOf(controller) + 1, mControllers.size())) {
                        above.get().finish();
                    }
                    settle();
                }
                // newIntent hands the intent to the existing activity instead of building a second
                // one.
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
        // Runs at least SETTLE_MILLIS of real time, then until three passes in a row change
        // nothing, but never more than 10 seconds past that deadline. Each pass advances the main
        // looper by 100 ms of virtual time and sleeps 20 ms of real time, so virtual time runs
        // ahead of the wall clock.
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        // Passes in a row with no activity started or finished and no service started. Example:
        // the deadline is past and the last change came on pass 40, so the loop ends after pass
        // 43.
        int quiet = 0;
        while (System.currentTimeMillis() < end || quiet < 3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = false;
            Intent started;
            // Drains every start queued since the last pass, in order, so several screens started
            // in one pass stack on one another.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    continue; // the phone's own permission dialog: answered below
                }
                // An intent with no component, or a component of another package, is answered by
                // the phone's other apps and never built here.
                if (started.getComponent() == null || !started.getComponent().getPackageName().equals(mCurrent.getPackageName())) {
                    mEvents.add("(the app asked another app: " + started.toInsecureString() + (started.getExtras() != null ? " " + started.getExtras() : "") + ")");
                    answerForOtherApp(started);
                    continue;
                }
                // The caller is paused before the new activity is created and stopped only after
                // it has resumed, the order a phone uses; mStopped.add returns false for a caller
                // already stopped, so it is never stopped twice.
                Activity caller = mCurrent;
                ActivityController<? extends Activity> beneath = controllerOf(caller);
                if (beneath != null && !mStopped.contains(caller)) {
                    // the keyboard goes down as the user moves on to another screen
                    ((android.view.inputmethod.InputMethodManager) caller.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(caller.getWindow().getDecorView().getWindowToken(), 0);
                    beneath.pause();
                }
                launch(started);
                // Caller and intent are kept so returnResult can later deliver the new activity's
                // result to the caller.
                mStartedBy.put(mCurrent, new Object[]{caller, started});
                if (beneath != null && mStopped.add(caller)) {
                    beneath.stop();
                }
                changed = true;
            }
            // A service start counts as a change too, so settling goes on while services are still
            // being started.
            changed |= runServices();
            readTextMessages();
            readMessagesAndPages();
            answerPermissions();
            // Only finish is called here; the loop below tears each one down in the same pass.
            if (shadowOf(mTask).isFinishedAndRemoved()) {
                // the app finished its task: every activity in it goes
                for (ActivityController<? extends Activity> controller : mControllers) {
                    controller.get().finish();
                }
            }
            // Iterates a copy because finished controllers are removed from mControllers inside
            // the loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(mControllers)) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    // One already in mStopped was paused when it was covered, so only the one on
                    // screen is paused here.
                    if (!mStopped.contains(activity)) {
                        controller.pause();
                    }
                    mControllers.remove(controller);
                    // the one beneath comes back on top, with the result of the one that finished
                    ActivityController<? extends Activity> top = mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1);
                    // back is true only when the new top was stopped; mStopped.remove both tests
                    // that and takes it out of the set, and a new top that is itself finishing is
                    // not restarted.
                    boolean back = top != null && !top.get().isFinishing() && mStopped.remove(top.get());
                    if (back) {
                        // Restart, then the result, then resume: the returning activity gets
                        // onActivityResult before onResume, as on a phone.
                        top.restart();
                    }
                    returnResult(activity);
                    if (back) {
                        top.resume().topActivityResumed(true);
                    }
                    // A stopped activity only needs destroying; one still started is stopped
                    // first, so each goes through its lifecycle to the end once.
                    if (mStopped.remove(activity)) {
                        controller.destroy();
                    } else {
                        controller.stop().destroy();
                    }
                    changed = true;
                }
            }
            // A destroyed mCurrent is replaced by the top of the stack; with the stack empty it
            // becomes null and print reports no screen left.
            if (mCurrent == null || mCurrent.isDestroyed()) {
                mCurrent = mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1).get();
            }
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(20);
            // The loop ends 10 seconds after the deadline even while things keep changing.
            if (System.currentTimeMillis() > end + 10000) {
                break;
            }
        }
    }

    /**
     * Compares by identity; null for an activity that is not in the stack.
     */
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
        // One controller per class name: the first start builds and creates the service, later
        // starts only call onStartCommand with the next start id. Example: two starts of one new
        // service in a pass give one onCreate and start ids n + 1 and n + 2.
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
        // Iterates a copy of the names because stopped services are removed; a later start of the
        // same class then creates a fresh instance.
        for (String name : new ArrayList<>(mServices.keySet())) {
            if (shadowOf(mServices.get(name).get()).isStoppedBySelf()) {
                mServices.remove(name).destroy();
            }
        }
        return ran;
    }

    /** A text message the server sent to the phone: the user reads it (its code can be typed as $code). */
    private void readTextMessages() {
        // message[0] is the recipient and message[1] the text; the read count keeps its place
        // across calls, so only messages added since the last pass are printed.
        List<String[]> messages = StandInServer.textMessages();
        for (; mTextMessagesRead < messages.size(); mTextMessagesRead++) {
            String[] message = messages.get(mTextMessagesRead);
            mEvents.add("(text message to " + message[0] + ": " + message[1] + ")");
            // Takes the first run of four or more digits. Example: 'code 4821, valid 10 minutes'
            // gives 4821, since 10 is too short; a message with no such run leaves mLastCode as it
            // was.
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\d{4,}").matcher(message[1]);
            if (code.find()) {
                mLastCode = code.group();
            }
        }
    }

    /**
     * The other apps a phone has, found by the app's own checks: an app store, a browser, an e-mail
     * app, a messages app, a gallery holding one picture and a camera.
     */
    private void installApps(Application app) {
        // One 96 by 96 picture filled with a single colour, encoded as PNG once; the supplier
        // opens a new stream over the same bytes each time, so the picture can be read any number
        // of times.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(96, 96, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        mPicture = png.toByteArray();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> new java.io.ByteArrayInputStream(mPicture));
        // Each row is a package, then pairs of action and matcher: a matcher with a slash is a
        // MIME type, any other a scheme, and null adds neither, so the camera matches by action
        // alone. Example: the messages row gives three filters, SENDTO with smsto, SENDTO with sms
        // and SEND with text/plain.
        String[][] apps = {
                // package, then action, scheme or MIME type of each intent it takes
                {"com.android.vending", Intent.ACTION_VIEW, "market"},
                {"com.android.browser", Intent.ACTION_VIEW, "http", Intent.ACTION_VIEW, "https"},
                {"com.android.email", Intent.ACTION_SENDTO, "mailto", Intent.ACTION_SEND, "*/*"},
                {"com.android.messaging", Intent.ACTION_SENDTO, "smsto", Intent.ACTION_SENDTO, "sms", Intent.ACTION_SEND, "text/plain"},
                {"com.android.gallery3d", Intent.ACTION_GET_CONTENT, "image/*", Intent.ACTION_PICK, "image/*"},
                {"com.android.camera2", android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null}};
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String[] other : apps) {
            // Each app is a single activity named after its package plus .Main, holding all of
            // that app's filters.
            android.content.ComponentName component = new android.content.ComponentName(other[0], other[0] + ".Main");
            packages.addActivityIfNotPresent(component);
            for (int i = 1; i < other.length; i += 2) {
                android.content.IntentFilter filter = new android.content.IntentFilter(other[i]);
                // Both DEFAULT and BROWSABLE are added so the filters match implicit intents from
                // startActivity as well as links marked browsable.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    if (other[i + 1] != null && other[i + 1].contains("/")) {
                        filter.addDataType(other[i + 1]);
                    } else if (other[i + 1] != null) {
                        filter.addDataScheme(other[i + 1]);
                    }
                } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                    // A malformed type ends the run as an unchecked exception instead of being
                    // skipped.
                    throw new IllegalArgumentException(e);
                }
                packages.addIntentFilterForActivity(component, filter);
            }
        }
    }

    /** A gallery hands back its picture, a camera takes one into the place the app gives; other apps hand back nothing. */
    private void answerForOtherApp(Intent intent) {
        Intent data = null;
        try {
            // The result goes to mCurrent, the activity on screen when the start was drained. A
            // gallery answers with PICTURE as data; a camera writes the PNG bytes to the
            // EXTRA_OUTPUT URI and answers with an empty intent; both answer RESULT_OK.
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())) {
                data = new Intent().setData(PICTURE);
            } else if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                try (java.io.OutputStream out = mCurrent.getContentResolver().openOutputStream(
                        (Uri) intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                    out.write(mPicture);
                }
                data = new Intent();
            } else {
                // No result is sent for other apps, so starts of the browser, store, e-mail or
                // messages app are only printed.
                return;
            }
            shadowOf(mCurrent).receiveResult(intent, Activity.RESULT_OK, data);
        } catch (java.io.IOException | RuntimeException notForResult) {
            mEvents.add("(the other app could not answer: " + notForResult + ")");
        }
    }

    /** A brief message (the app's own bar or a toast) and the page a web view loads, each printed once. */
    private void readMessagesAndPages() {
        Application app = RuntimeEnvironment.getApplication();
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // getIdentifier returns 0 when the leak watcher's string is absent, and then no toast is
        // filtered out.
        int leakWatcher = app.getResources().getIdentifier("leak_canary_toast_heap_dump", "string", app.getPackageName());
        for (; mToastsRead < toasts.size(); mToastsRead++) {
            android.widget.Toast toast = toasts.get(mToastsRead);
            List<String> texts = new ArrayList<>();
            // A toast made from text keeps it in the shadow's text field, read here by reflection;
            // a toast with its own view has that view's visible texts collected instead.
            Object text = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toast), "text");
            if (text != null) {
                texts.add(text.toString());
            } else if (toast.getView() != null) {
                collectTexts(toast.getView(), texts);
            }
            if (leakWatcher == 0 || !texts.contains(app.getString(leakWatcher))) { // not the leak watcher's debug notice
                mEvents.add("(message: " + String.join(" | ", texts) + ")");
            }
        }
        // Bars and web views are looked for in every window on screen, popups and dialogs
        // included.
        for (View root : roots()) {
            readMessagesAndPages(root);
        }
    }

    private void readMessagesAndPages(View view) {
        // mMessagesRead.add returns false for a bar already printed, so each bar view prints once,
        // and the weak set lets bars that left the screen be collected; a bar's subtree is not
        // searched further.
        if ((view instanceof com.ximalaya.ting.android.framework.view.snackbar.Snackbar || view instanceof com.evbevo.ting.snackbar.SnackbarView) && view.isShown() && mMessagesRead.add(view)) {
            List<String> texts = new ArrayList<>();
            collectTexts(view, texts);
            mEvents.add("(message: " + String.join(" | ", texts) + ")");
        } else if (view instanceof android.webkit.WebView) {
            String url = shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
            // put returns the previous address, so a page prints when a web view first loads or
            // moves to a different address, not again for the same one.
            if (url != null && !url.equals(mPagesRead.put((android.webkit.WebView) view, url))) {
                mEvents.add("(web page: " + url + ")");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                readMessagesAndPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The user taps Allow on each permission the app asks for, and the answer goes back to it. */
    private void answerPermissions() {
        // Only the latest request of the activity on screen is looked at on each pass; one already
        // in mAnswered is not answered twice.
        if (mCurrent == null || mCurrent.isFinishing()) {
            return;
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(mCurrent).getLastRequestedPermission();
        if (request == null || mAnswered.contains(request)) {
            return;
        }
        mAnswered.add(request);
        // Granting on the application first means checks the app makes inside its callback already
        // see the permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        mEvents.add("(allowed " + String.join(", ", request.requestedPermissions) + ")");
        // The answer goes straight to the activity, as the phone's dialog would send it after the
        // user taps Allow.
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
        // The full height is taken on the first call, before any shrinking, and restored from it
        // when the keyboard goes down.
        if (mScreenHeight == 0) {
            mScreenHeight = display.getHeight();
        }
        // Multiplying before dividing keeps integer precision: a height of 2000 becomes 1200 with
        // the keyboard up.
        shadowOf(display).setHeight(shown ? mScreenHeight * 3 / 5 : mScreenHeight);
        View decor = mCurrent.getWindow().getDecorView();
        // Marking every view makes the next layout pass measure the whole tree again, not only the
        // decor view whose request starts it.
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
        // Removing the entry returns a result at most once per finished activity; start[0] is the
        // caller and start[1] the intent it used, and a caller destroyed meanwhile gets nothing.
        Object[] start = mStartedBy.remove(finished);
        if (start == null || start[0] == null || ((Activity) start[0]).isDestroyed()) {
            return;
        }
        try {
            // Code and intent are whatever the finished activity passed to setResult, read from
            // its shadow.
            shadowOf((Activity) start[0]).receiveResult((Intent) start[1],
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity(): no result goes back
        }
    }

    // ---------------------------------------------------------------- screen

    private List<View> roots() {
        // Windows are listed bottom to top: the activity, dialogs of dialog fragments, the latest
        // plain dialog, then popups. Lookups walk this list from the end, so a popup is searched
        // before a dialog and a dialog before the screen.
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
        // A dialog already listed through its fragment is not added twice.
        if (latest != null && latest.isShowing() && latest.getWindow() != null
                && !roots.contains(latest.getWindow().getDecorView())) {
            roots.add(latest.getWindow().getDecorView());
        }
        // the popup windows shown over these windows, on top of them
        List<android.os.IBinder> windows = new ArrayList<>();
        for (View root : roots) {
            windows.add(root.getWindowToken());
        }
        org.robolectric.shadows.ShadowWindowManagerImpl windowManager = org.robolectric.shadow.api.Shadow.extract(mCurrent.getWindowManager());
        for (View window : windowManager.getViews()) {
            // Only popups whose parent token belongs to one of these windows count, so popups on
            // other activities' windows are not treated as on screen.
            if (isPopup(window) && window.isShown() && windows.contains(((WindowManager.LayoutParams) window.getLayoutParams()).token)) {
                roots.add(window);
            }
        }
        return roots;
    }

    /** The last popup on screen that takes the keys, if any. */
    private View focusedPopup() {
        // Later roots are higher, so the last focusable popup found is the topmost.
        View focused = null;
        for (View root : roots()) {
            if (isPopup(root) && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focused = root;
            }
        }
        return focused;
    }

    /**
     * A tap outside the popups on screen reaches them first, as on a phone: one that watches
     * outside touches closes, and a modal one (focusable) closes and keeps the tap from the windows
     * beneath; true then.
     */
    private boolean touchOutsidePopups(View target) {
        boolean kept = false;
        for (View root : roots()) {
            if (isPopup(root) && target.getRootView() != root) {
                int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
                // Modal means neither NOT_FOCUSABLE nor NOT_TOUCH_MODAL is set; a modal popup gets
                // a down event at (-1, -1), outside its bounds, while one that only watches
                // outside touches gets ACTION_OUTSIDE and lets the tap through. The popup holding
                // the target is skipped.
                boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
                if (modal || (flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                    long now = android.os.SystemClock.uptimeMillis();
                    root.dispatchTouchEvent(MotionEvent.obtain(now, now, modal ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_OUTSIDE, -1, -1, 0));
                }
                kept |= modal;
            }
        }
        return kept;
    }

    /** A popup window is a sub-window of the window it shows over. */
    private static boolean isPopup(View window) {
        // Views whose layout params are not WindowManager.LayoutParams count as type 0, outside
        // the sub-window range, so they are never popups.
        int type = window.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) window.getLayoutParams()).type : 0;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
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
            // Child fragments are searched only for added fragments, so dialogs nested at any
            // depth under added fragments are listed too.
            if (fragment.isAdded()) {
                addDialogs(fragment.getChildFragmentManager().getFragments(), roots);
            }
        }
    }

    private void print(String step) {
        System.out.println();
        System.out.println("=== " + step + ": " + (mCurrent == null ? "no screen left" : mCurrent.getClass().getSimpleName()));
        // Events gathered since the last print come out under this step's header and are then
        // cleared, so each appears under the step in which it happened.
        mEvents.forEach(System.out::println);
        mEvents.clear();
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                // The first root is the activity; each later one is labelled by whether it is a
                // popup or a dialog.
                System.out.println(isPopup(roots.get(i)) ? "--- popup" : "--- dialog");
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
            // getInt gives 0 when no maximum is set, so progress prints only for notifications
            // with a bar; progress 3 of max 10 prints as 3/10.
            int max = extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX);
            System.out.println("--- notification: " + extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " | " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                    + (max > 0 ? " | " + extras.getInt(android.app.Notification.EXTRA_PROGRESS) + "/" + max : ""));
        }
    }

    private static void printTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    /** The visible texts in this view, a checked one marked [x]. */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                String mark = view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " [x]" : "";
                // Newlines become spaces so each text prints on one line; a checked box labelled
                // Remember me prints as Remember me [x].
                texts.add(text.toString().replace('\n', ' ') + mark);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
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
        // Matching ignores case and any spaces around the view's text.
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
        // getIdentifier returns 0 for an unknown name, and the loop condition then skips every
        // window so null comes back.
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
        List<View> roots = roots();
        // First the focused field, searched from the topmost window; only when no shown field has
        // focus does the first empty one get the text.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View focused = roots.get(i).findFocus(); // (Robolectric's Activity.getCurrentFocus() is only what a test set)
            if (focused instanceof EditText && focused.isShown()) {
                return (EditText) focused;
            }
        }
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
        // With an id the view's id must match; with id 0 the view must be an empty instance of
        // field, so callers pass a non-null field then.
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
        // A view with no width or height has no area to touch, so its nearest clickable view gets
        // a click instead.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            clickable(view).performClick();
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at (40, 600) in its window, 200 wide and 100 high, is touched at (140,
        // 650).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        if (x >= root.getWidth() || y >= root.getHeight()) {
            // below the fold: what a user would scroll to and tap
            clickable(view).performClick();
            return;
        }
        // Down and up go through the root view, so parents can intercept and the target's own
        // touch handling runs as for a finger; the up comes 50 ms after the down.
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Walks up through the parents until one is clickable; when none is, the view itself comes
     * back, so callers never get null.
     */
    private static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null ? v : view;
    }
}
