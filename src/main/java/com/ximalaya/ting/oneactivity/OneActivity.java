/*
 * Keeps its own model of the back stacks next to the support FragmentManager: mTasks holds
 * TaskRecords by tag, each an ordered list of FragmentRecords whose ids are the fragment manager
 * tags. Every change edits the records first, then applies one FragmentTransaction committed with
 * state loss allowed, calling tryPause and tryResume on the affected top fragments around it.
 * Results are stored on the started record and delivered when it finishes. The records are saved
 * in onSaveInstanceState and re-linked to the restored fragments in onCreate.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that shows its screens as fragments on stacks ("tasks", one per tab). Each task
 * keeps its fragments bottom to top; only the top fragment of the current task is shown and
 * resumed. Fragments are started with a {@link FragmentIntent}, may be started for a result, and
 * the result is delivered when they finish.
 */
public abstract class OneActivity<F extends AbstractFragment> extends AppCompatActivity {
    /** Launch modes, returned by {@link AbstractFragment#getFragmentType()}. */
    public static final int LAUNCH_STANDARD = 0;
    /**
     * Only single top, single task and single instance change pushing; any other value,
     * LAUNCH_STANDARD included, always pushes a new fragment.
     */
    public static final int LAUNCH_SINGLE_TOP = 1;
    public static final int LAUNCH_SINGLE_TASK = 2;
    public static final int LAUNCH_SINGLE_INSTANCE = 3;

    /** For {@link #finishFragment(AbstractFragment, int, int)}: keep the result code already set. */
    public static final int RESULT_KEEP = Integer.MIN_VALUE;
    /** Finish types: with the fragment's pop exit animation, or at once. */
    public static final int FINISH_ANIMATED = 0;
    public static final int FINISH_DIRECTLY = 1;

    /**
     * Bundle keys for the record list and the current tag. Only the records are saved here; the
     * fragments themselves are restored by the fragment manager.
     */
    private static final String STATE_TASKS = "one_activity_tasks";
    private static final String STATE_CURRENT_TASK = "one_activity_current_task";
    /**
     * Means no current task: the value at start, after release(), and briefly inside finishRecord
     * while it forces showTask to switch.
     */
    private static final int NO_TASK = -1;

    /**
     * Not final because onCreate swaps in the restored list.
     */
    private ArrayList<TaskRecord> mTasks = new ArrayList<>();
    /**
     * Tag of the task whose top fragment is shown; NO_TASK until the first addTask or push.
     */
    protected int mCurrentTaskTag = NO_TASK;
    /**
     * Registration order is dispatch order.
     */
    private final ArrayList<SimpleFragmentLifecycleCallbacks<F>> mLifecycleCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 or below skips setContentView.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        if (savedInstanceState != null) {
            ArrayList<TaskRecord> tasks = savedInstanceState.getParcelableArrayList(STATE_TASKS);
            if (tasks != null) {
                mTasks = tasks;
                // The current tag is restored only together with the list, so a bundle without
                // tasks keeps NO_TASK.
                mCurrentTaskTag = savedInstanceState.getInt(STATE_CURRENT_TASK, NO_TASK);
                // The fragment manager has restored the fragments; link each record to its
                // instance by tag instead of creating new ones.
                FragmentManager fm = getSupportFragmentManager();
                for (TaskRecord task : mTasks) {
                    for (FragmentRecord record : task.fragments) {
                        // finishFragment returns early on a null record.task, so this link must be
                        // in place before any fragment is finished.
                        record.task = task;
                        // A record whose tag is not found keeps no fragment here;
                        // showVisibleFragments later adds a fresh instance for it.
                        Fragment fragment = fm.findFragmentByTag(record.id);
                        if (fragment instanceof AbstractFragment) {
                            record.setFragment((AbstractFragment) fragment);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_TASKS, mTasks);
        outState.putInt(STATE_CURRENT_TASK, mCurrentTaskTag);
    }

    /**
     * The content layout; 0 means the subclass sets its content view itself.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * The view that holds the fragments, unless a {@link FragmentIntent} names another one.
     */
    protected int getContainerId() {
        return android.R.id.content;
    }

    // ---------------------------------------------------------------- tasks

    private TaskRecord findTask(int tag) {
        for (TaskRecord task : mTasks) {
            if (task.taskId == tag) {
                return task;
            }
        }
        return null;
    }

    private TaskRecord currentTask() {
        return findTask(mCurrentTaskTag);
    }

    public int getCurrentTaskTag() {
        return mCurrentTaskTag;
    }

    /**
     * Creates the task with the given tag and the root fragment. A task of that tag already there
     * is replaced. The first task added becomes the current one; others stay hidden until
     * {@link #showTask(int)}.
     */
    public void addTask(int tag, F rootFragment) {
        // Example: addTask(1, home) then addTask(2, mine) leaves task 1 current with home shown
        // and mine added hidden; showTask(2) then swaps them.
        TaskRecord old = findTask(tag);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (old != null) {
            for (FragmentRecord record : old.fragments) {
                // The replaced task's fragments are removed in the same transaction that adds the
                // new root. They get no pause and no results, and their records are not marked
                // finished.
                removeFromManager(ft, record);
            }
            mTasks.remove(old);
        }
        TaskRecord task = new TaskRecord(tag);
        mTasks.add(task);
        FragmentRecord record = new FragmentRecord(rootFragment);
        // The root has no intent, so its own arguments go on the record, and its record.intent
        // stays null.
        record.arguments = rootFragment.getArguments();
        record.task = task;
        task.addFragment(record);
        rootFragment.activity = this;
        ft.add(getContainerId(), rootFragment, record.id);
        // Replacing the current task's tag keeps it current, and its new root is left shown.
        if (mCurrentTaskTag == NO_TASK) {
            mCurrentTaskTag = tag;
        } else if (mCurrentTaskTag != tag) {
            // Added already hidden; it becomes visible only through showTask.
            ft.hide(rootFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Makes the task with this tag the current one: the top fragment of the old task is paused and
     * hidden, the top of this one shown and resumed.
     */
    public void showTask(int tag) {
        TaskRecord task = findTask(tag);
        if (task == null) {
            return;
        }
        TaskRecord old = currentTask();
        // Unknown tags and the current tag are both no-ops, so re-selecting a tab fires no pause
        // and resume pair.
        if (old == task) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (old != null) {
            FragmentRecord oldTop = old.getTopFragment();
            if (oldTop != null) {
                // The old top is paused before the transaction, mirroring the resume of the new
                // top after the commit.
                fragmentOf(oldTop).tryPause();
            }
            for (FragmentRecord record : old.fragments) {
                AbstractFragment fragment = fragmentOf(record);
                // Every fragment of the old task is hidden, not just the top, because overlays can
                // leave several visible. The fragment manager test also covers a fragment whose
                // add is still waiting to run.
                if ((fragment.isAdded() || fragment.getFragmentManager() != null) && !fragment.isHidden()) {
                    ft.hide(fragment);
                }
            }
        }
        // Set before showVisibleFragments and the resume, so currentTask() already returns the new
        // task during both.
        mCurrentTaskTag = tag;
        showVisibleFragments(ft, task);
        ft.commitAllowingStateLoss();
        FragmentRecord top = task.getTopFragment();
        if (top != null) {
            // The commit is only queued, so the fragment may not be shown yet when tryResume runs.
            fragmentOf(top).tryResume();
        }
    }

    /**
     * Finishes every fragment of the task above its root, without results.
     */
    public void clearTask(int tag) {
        TaskRecord task = findTask(tag);
        // With only the root, or no task, nothing happens and no lifecycle call is made.
        if (task == null || task.fragments.size() <= 1) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        boolean current = task == currentTask();
        if (current) {
            // Only the current task's top is paused; a background task's fragments are removed
            // without lifecycle calls.
            fragmentOf(task.getTopFragment()).tryPause();
        }
        // Removed from the top down. Each record is marked finished, so a later finishFragment on
        // one of these fragments returns early.
        while (task.fragments.size() > 1) {
            FragmentRecord record = task.fragments.get(task.fragments.size() - 1);
            record.finished = true;
            task.removeFragment(record);
            removeFromManager(ft, record);
        }
        FragmentRecord root = task.fragments.get(0);
        if (current) {
            showVisibleFragments(ft, task);
        }
        ft.commitAllowingStateLoss();
        if (current) {
            fragmentOf(root).tryResume();
        }
    }

    /**
     * Removes every task and its fragments.
     */
    public void release() {
        // Unlike finishRecord, this never finishes the activity, pauses nothing and delivers no
        // results. The activity is left at NO_TASK until the next addTask or push.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (TaskRecord task : mTasks) {
            for (FragmentRecord record : task.fragments) {
                record.finished = true;
                removeFromManager(ft, record);
            }
        }
        ft.commitAllowingStateLoss();
        mTasks.clear();
        mCurrentTaskTag = NO_TASK;
    }

    /**
     * The fragments of a task, bottom first; null if there is no such task.
     */
    @SuppressWarnings("unchecked")
    public List<F> getFragments(int tag, boolean includeFinished) {
        TaskRecord task = findTask(tag);
        if (task == null) {
            return null;
        }
        List<F> list = new ArrayList<>();
        for (FragmentRecord record : task.fragments) {
            // includeFinished matters only for records still in the list but already marked
            // finished.
            if (includeFinished || !record.finished) {
                list.add((F) fragmentOf(record));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public F getTopFragment() {
        TaskRecord task = currentTask();
        if (task == null) {
            return null;
        }
        FragmentRecord top = task.getTopFragment();
        return top == null ? null : (F) fragmentOf(top);
    }

    public boolean isTopFragment(AbstractFragment fragment) {
        // Identity comparison with the current task's top; the top of a background task does not
        // count.
        return fragment != null && fragment == getTopFragment();
    }

    /**
     * The topmost fragment of this class, looked for in the current task first, then in the
     * others.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractFragment> T findFragmentByClass(Class<T> fragmentClass) {
        TaskRecord current = currentTask();
        if (current != null) {
            T found = findInTask(current, fragmentClass);
            if (found != null) {
                return found;
            }
        }
        for (TaskRecord task : mTasks) {
            if (task != current) {
                T found = findInTask(task, fragmentClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends AbstractFragment> T findInTask(TaskRecord task, Class<T> fragmentClass) {
        // Scanned from the top, so the most recently pushed match wins. Class names are compared
        // exactly, so subclasses of fragmentClass do not match.
        for (int i = task.fragments.size() - 1; i >= 0; i--) {
            FragmentRecord record = task.fragments.get(i);
            if (!record.finished && record.className.equals(fragmentClass.getName())) {
                return (T) fragmentOf(record);
            }
        }
        return null;
    }

    /**
     * Searches every task and returns finished records too; deliverResults checks finished itself.
     */
    FragmentRecord findFragmentRecord(String id) {
        if (id == null) {
            return null;
        }
        for (TaskRecord task : mTasks) {
            for (FragmentRecord record : task.fragments) {
                if (id.equals(record.id)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Every access goes through getOrCreateFragment with this activity, which lets
     * showVisibleFragments add an instance for a record restored without one.
     */
    private AbstractFragment fragmentOf(FragmentRecord record) {
        return record.getOrCreateFragment(this);
    }

    // ---------------------------------------------------------------- starting

    public void startFragment(Class<? extends AbstractFragment> fragmentClass) {
        // The current top becomes the requester only for the request key; with no request code, it
        // gets no result.
        startFragment(new FragmentIntent(getTopFragment(), fragmentClass));
    }

    public void startFragment(FragmentIntent intent) {
        // -1 with no callback means no ResultRecord is stored, so no result is delivered.
        startFragmentForResult(intent, -1, null);
    }

    public void startFragmentForResult(FragmentIntent intent, int requestCode) {
        startFragmentForResult(intent, requestCode, null);
    }

    public void startFragmentForResult(FragmentIntent intent, FragmentResultCallback callback) {
        startFragmentForResult(intent, -1, callback);
    }

    /**
     * Pushes the fragment the intent names onto the current task. With a request code of 0 or more
     * the requesting fragment gets {@code onFragmentResult} when it finishes; with a callback the
     * callback gets the result instead.
     */
    public void startFragmentForResult(FragmentIntent intent, int requestCode, FragmentResultCallback callback) {
        AbstractFragment fragment;
        try {
            // newInstance needs a public no-argument constructor; a reflection failure becomes
            // IllegalArgumentException, and an unknown class name has already thrown
            // IllegalStateException.
            fragment = intent.getFragmentClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + intent.getFragmentClass(), e);
        }
        // Set before push, which stores the same arguments on the record.
        fragment.setArguments(intent.getArguments());
        push(fragment, intent, requestCode, callback);
    }

    /**
     * Pushes a fragment made by the caller; its arguments are kept with its record.
     */
    public void startFragment(AbstractFragment fragment) {
        // The requester is the current top, or its nearest ancestor with a record. The fragment's
        // own arguments become the intent's, and so the record's.
        FragmentIntent intent = new FragmentIntent(getTopFragment(), fragment.getClass());
        intent.setArguments(fragment.getArguments());
        push(fragment, intent, -1, null);
    }

    private void push(AbstractFragment fragment, FragmentIntent intent, int requestCode, final FragmentResultCallback callback) {
        // Always pushes onto the current task, even when the requester sits in another task.
        TaskRecord task = currentTask();
        if (task == null) {
            // No task yet: the first fragment started becomes the root of task 0.
            task = new TaskRecord(0);
            mTasks.add(task);
            mCurrentTaskTag = 0;
        }
        FragmentRecord record = new FragmentRecord(fragment);
        record.intent = intent;
        record.arguments = intent.getArguments();
        record.task = task;
        fragment.activity = this;
        // A ResultRecord is stored when there is a request code or a callback.
        // startFragmentForResult(intent, 5) stores the requester's key with code 5 and no
        // callback, so the requester later gets onFragmentResult(5, ...).
        // startFragmentForResult(intent, cb) stores code -1 with a wrapper that calls cb.
        if (requestCode >= 0 || callback != null) {
            ResultCallback resultCallback = callback == null ? null : new ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Bundle data, Object[] args) {
                    // Only resultCode and args reach the public callback; the Bundle and the
                    // request code are dropped.
                    callback.onFragmentResult(resultCode, args);
                }
            };
            record.results.add(new ResultRecord(intent.getRequestKey(), requestCode, resultCallback));
        }

        // Checked after the ResultRecord is built, so a reused fragment inherits this start's
        // result requests; the new instance is then dropped without ever being added.
        if (reuseExisting(task, record, intent)) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Read before addFragment, which would otherwise make it the new record.
        FragmentRecord oldTop = task.getTopFragment();
        task.addFragment(record);
        int[] enter = fragment.getEnterExitAnimations();
        // Animation indexes as used in this class: 0 push enter, 1 push exit, 2 pop enter, 3 pop
        // exit. Here the add gets the new fragment's enter animation.
        ft.setCustomAnimations(enter[0], 0);
        // A container of 0 in the intent means the activity's getContainerId().
        int containerId = intent.getContainerId() != 0 ? intent.getContainerId() : getContainerId();
        ft.add(containerId, fragment, record.id);
        if (oldTop != null) {
            AbstractFragment old = fragmentOf(oldTop);
            // The old top is paused and told of its push exit even when it stays visible under an
            // overlay.
            old.tryPause();
            old.notifyPushExit();
            // An overlay leaves the fragment below visible; otherwise the old top is hidden with
            // its exit animation. setCustomAnimations affects only the operations added after it,
            // so the add above keeps its enter animation.
            if (!fragment.isOverlay() && (old.isAdded() || old.getFragmentManager() != null)) {
                ft.setCustomAnimations(0, old.getEnterExitAnimations()[1]);
                ft.hide(old);
            }
        }
        // State loss is allowed, so a push after onSaveInstanceState still runs but is missing
        // from the saved records.
        ft.commitAllowingStateLoss();
    }

    /**
     * Applies the launch mode of the new record: an existing fragment of the same class gets the
     * intent instead of a new fragment being pushed. Returns true if it did.
     */
    private boolean reuseExisting(TaskRecord task, FragmentRecord record, FragmentIntent intent) {
        FragmentRecord existing = null;
        switch (record.fragmentType) {
            case LAUNCH_SINGLE_TOP:
                // Single top looks only at the current top of the task.
                FragmentRecord top = task.getTopFragment();
                if (top != null && top.className.equals(record.className)) {
                    existing = top;
                }
                break;
            case LAUNCH_SINGLE_TASK:
            case LAUNCH_SINGLE_INSTANCE:
                // No break, so the last, topmost unfinished match in the task is the one chosen.
                for (FragmentRecord r : task.fragments) {
                    if (!r.finished && r.className.equals(record.className)) {
                        existing = r;
                    }
                }
                if (existing == null && record.fragmentType == LAUNCH_SINGLE_INSTANCE) {
                    // Only one in the whole activity: an instance in another task goes away.
                    for (TaskRecord other : mTasks) {
                        if (other == task) {
                            continue;
                        }
                        // Iterates a copy because finishRecord removes from other.fragments.
                        for (FragmentRecord r : new ArrayList<>(other.fragments)) {
                            // A match alone in its task is kept, so no other task is emptied here.
                            if (!r.finished && r.className.equals(record.className) && other.fragments.size() > 1) {
                                finishRecord(r, FINISH_DIRECTLY);
                            }
                        }
                    }
                }
                break;
            default:
                return false;
        }
        // For single instance this means a fresh fragment is pushed, after any copies elsewhere
        // were finished.
        if (existing == null) {
            return false;
        }
        // Everything above the existing one is finished; it then gets the intent and the result
        // requests of the new start.
        while (task.getTopFragment() != existing) {
            finishRecord(task.getTopFragment(), FINISH_DIRECTLY);
        }
        // The new start's result requests are answered when the reused fragment finishes.
        existing.results.addAll(record.results);
        AbstractFragment fragment = fragmentOf(existing);
        // Replaced only when the intent carries arguments; the fragment's own getArguments is not
        // changed here.
        if (intent.getArguments() != null) {
            existing.arguments = intent.getArguments();
        }
        // No pause or resume here; finishRecord already resumed existing if it became the top of
        // the current task.
        fragment.onNewIntent(intent);
        return true;
    }

    // ---------------------------------------------------------------- finishing

    public void finishFragment(AbstractFragment fragment) {
        // Keeps the result code the fragment already set and uses the pop exit animation.
        finishFragment(castFragment(fragment), RESULT_KEEP, FINISH_ANIMATED);
    }

    @SuppressWarnings("unchecked")
    private F castFragment(AbstractFragment fragment) {
        return (F) fragment;
    }

    /**
     * Finishes the fragment: sets the result code unless it is {@link #RESULT_KEEP}, removes the
     * fragment (with its pop exit animation unless finishType is {@link #FINISH_DIRECTLY}),
     * delivers its result and shows the fragment below. A task left empty finishes the activity.
     */
    public void finishFragment(F fragment, int resultCode, int finishType) {
        if (fragment == null) {
            return;
        }
        if (resultCode != RESULT_KEEP) {
            // Written under the fragment's lock, the same lock deliverResults reads it under.
            synchronized (fragment) {
                fragment.resultCode = resultCode;
            }
        }
        FragmentRecord record = fragment.record;
        // A fragment not on a stack, or one already finished, only gets its result code updated.
        if (record == null || record.finished || record.task == null) {
            return;
        }
        finishRecord(record, finishType);
    }

    private void finishRecord(FragmentRecord record, int finishType) {
        TaskRecord task = record.task;
        AbstractFragment fragment = fragmentOf(record);
        // Taken before removal; after removeFragment, the top is the fragment below.
        boolean wasTop = task.getTopFragment() == record;
        boolean current = task == currentTask();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (wasTop) {
            fragment.tryPause();
            // Only the top gets pause and pop exit; finishing a fragment deeper in the stack
            // removes it silently.
            fragment.notifyPopExit();
        }
        record.finished = true;
        task.removeFragment(record);
        // Index 3, the pop exit animation, is set before the remove so that it applies to the
        // removal.
        ft.setCustomAnimations(0, finishType == FINISH_DIRECTLY ? 0 : fragment.getEnterExitAnimations()[3]);
        removeFromManager(ft, record);

        FragmentRecord below = task.getTopFragment();
        if (wasTop && current && below != null) {
            AbstractFragment belowFragment = fragmentOf(below);
            // The pop enter animation is set after the remove so that only the show uses it.
            ft.setCustomAnimations(belowFragment.getEnterExitAnimations()[2], 0);
            showVisibleFragments(ft, task);
        }
        ft.commitAllowingStateLoss();

        // Delivered after the commit is queued but before the fragment below is resumed, so a
        // requester sees onFragmentResult before its tryResume.
        deliverResults(record, fragment);

        if (wasTop && current && below != null) {
            AbstractFragment belowFragment = fragmentOf(below);
            belowFragment.tryResume();
            belowFragment.notifyPopEnter();
        }
        // An emptied task is dropped. If it was current, the first remaining task in insertion
        // order is shown, or the activity finishes when none is left.
        if (task.fragments.isEmpty()) {
            mTasks.remove(task);
            if (current) {
                mCurrentTaskTag = mTasks.isEmpty() ? NO_TASK : mTasks.get(0).taskId;
                if (mTasks.isEmpty()) {
                    finish();
                } else {
                    int next = mCurrentTaskTag;
                    // Cleared because showTask returns early for the current tag. Example: tasks
                    // [1, 2] with 2 emptied leaves [1], and showTask(1) then finds no old task to
                    // hide.
                    mCurrentTaskTag = NO_TASK;
                    showTask(next);
                }
            }
        }
    }

    private void deliverResults(FragmentRecord record, AbstractFragment fragment) {
        int resultCode;
        Bundle data;
        Object[] args;
        // The three values are copied under the fragment's lock so they come from one consistent
        // moment.
        synchronized (fragment) {
            resultCode = fragment.resultCode;
            data = fragment.resultData;
            args = fragment.resultArgs;
        }
        // A callback takes priority over the request code. A request code alone goes to the
        // requester found by key, if that requester is still there and not finished.
        for (ResultRecord result : record.results) {
            if (result.callback != null) {
                result.callback.onResult(result.requestCode, resultCode, data, args);
            } else if (result.requestCode >= 0) {
                FragmentRecord requester = findFragmentRecord(result.requestKey);
                if (requester != null && !requester.finished) {
                    fragmentOf(requester).onFragmentResult(result.requestCode, resultCode, data);
                }
            }
        }
        // Cleared so that a record is never answered twice.
        record.results.clear();
    }

    private void removeFromManager(FragmentTransaction ft, FragmentRecord record) {
        // The instance the manager holds under the record id is removed when there is one;
        // otherwise the record's own instance is removed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(record.id);
        if (fragment == null) {
            fragment = fragmentOf(record);
        }
        ft.remove(fragment);
    }

    /**
     * Shows the top of the task and, while the fragment above is an overlay, the ones below it.
     */
    private void showVisibleFragments(FragmentTransaction ft, TaskRecord task) {
        // Walks from the top down and stops at the first non-overlay fragment. Example: [A, B, C
        // overlay] shows C, then B, then stops; A stays hidden.
        for (int i = task.fragments.size() - 1; i >= 0; i--) {
            FragmentRecord record = task.fragments.get(i);
            if (record.finished) {
                continue;
            }
            AbstractFragment fragment = fragmentOf(record);
            if (fragment.isAdded() && fragment.isHidden()
                    || !fragment.isAdded() && fragment.getFragmentManager() != null) {
                // hidden, or still waiting in the add that hid it (addTask of a task not current)
                ft.show(fragment);
            } else if (!fragment.isAdded() && fragment.getFragmentManager() == null
                    && getSupportFragmentManager().findFragmentByTag(record.id) == null) {
                // A record restored without its fragment (not added, nor waiting to be): add a
                // fresh instance.
                fragment.activity = this;
                int containerId = record.intent != null && record.intent.getContainerId() != 0
                        ? record.intent.getContainerId() : getContainerId();
                ft.add(containerId, fragment, record.id);
            }
            if (!fragment.isOverlay()) {
                break;
            }
        }
    }

    /**
     * Hides the fragment's view without finishing it.
     */
    public void hideFragment(AbstractFragment fragment) {
        setFragmentHidden(fragment, true);
    }

    public void setFragmentHidden(AbstractFragment fragment, boolean hidden) {
        // A fragment that is not added, or already in the wanted state, gets no transaction and no
        // lifecycle call.
        if (fragment == null || !fragment.isAdded() || fragment.isHidden() == hidden) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (hidden) {
            // Hiding always pauses; showing resumes only when the fragment is the top of the
            // current task.
            fragment.tryPause();
            ft.hide(fragment);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        if (!hidden && isTopFragment(fragment)) {
            fragment.tryResume();
        }
    }

    @Override
    public void onBackPressed() {
        TaskRecord task = currentTask();
        // With more than one visible fragment the top is finished; otherwise the default back
        // handling runs, which finishes the activity.
        if (task != null && task.countVisibleFragments() > 1) {
            finishFragment(getTopFragment(), RESULT_KEEP, FINISH_ANIMATED);
        } else {
            super.onBackPressed();
        }
    }

    // ---------------------------------------------------------------- lifecycle callbacks

    public void registerFragmentLifecycleCallbacks(SimpleFragmentLifecycleCallbacks<F> callbacks) {
        // Duplicates are ignored, so each callback is called once per event.
        if (!mLifecycleCallbacks.contains(callbacks)) {
            mLifecycleCallbacks.add(callbacks);
        }
    }

    public void unregisterFragmentLifecycleCallbacks(SimpleFragmentLifecycleCallbacks<F> callbacks) {
        mLifecycleCallbacks.remove(callbacks);
    }

    /**
     * Only fragments on a stack are reported; fragments nested in them (pager pages) have no
     * record and are not.
     */
    @SuppressWarnings("unchecked")
    private List<SimpleFragmentLifecycleCallbacks<F>> callbacksFor(AbstractFragment fragment) {
        // Returns a copy each time, so a callback may register or unregister during dispatch
        // without disturbing the loop.
        if (fragment.record == null || mLifecycleCallbacks.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mLifecycleCallbacks);
    }

    /**
     * Package-private entry points called with fragments' lifecycle events; each one forwards the
     * event to every registered callback, with the fragment cast to F.
     */
    void dispatchFragmentOnCreateView(AbstractFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onCreateView(castFragment(fragment), inflater, container, savedInstanceState);
        }
    }

    void dispatchFragmentOnViewCreated(AbstractFragment fragment, View view, Bundle savedInstanceState) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onViewCreated(castFragment(fragment), view, savedInstanceState);
        }
    }

    void dispatchFragmentOnResumeView(AbstractFragment fragment) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onResumeView(castFragment(fragment));
        }
    }

    void dispatchFragmentOnPauseView(AbstractFragment fragment) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onPauseView(castFragment(fragment));
        }
    }

    void dispatchFragmentOnNewIntent(AbstractFragment fragment, FragmentIntent intent) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onNewIntent(castFragment(fragment), intent);
        }
    }

    void dispatchFragmentOnDestroyView(AbstractFragment fragment) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onDestroyView(castFragment(fragment));
        }
    }

    void dispatchFragmentOnPushEnter(AbstractFragment fragment) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onPushEnter(castFragment(fragment));
        }
    }

    void dispatchFragmentOnPushExit(AbstractFragment fragment) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onPushExit(castFragment(fragment));
        }
    }

    void dispatchFragmentOnPopEnter(AbstractFragment fragment) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onPopEnter(castFragment(fragment));
        }
    }

    void dispatchFragmentOnPopExit(AbstractFragment fragment) {
        for (SimpleFragmentLifecycleCallbacks<F> cb : callbacksFor(fragment)) {
            cb.onPopExit(castFragment(fragment));
        }
    }
}
