/*
 * Gives each process one client of the hub service, with all state guarded by one lock on the
 * instance. init binds with BIND_AUTO_CREATE. Until onServiceConnected sets mHub, sendMessage
 * queues messages in mPending and register only records its Subscription. On connection every
 * recorded subscription is sent again as a WHAT_REGISTER message, followed by the queued messages,
 * so the hub learns this process's codes before it sees them. Sends to the hub happen outside the
 * lock, after copying what they need under it.
 */
package com.ximalaya.ting.amessenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A process's end of the link to {@link HubService}, the hub that runs in its own process
 * (":messenger") and hands each message to the processes that subscribed to its code.
 * <p>
 * init binds to the hub; register subscribes a Handler to message codes; send hands a message to
 * every other process that subscribed to its code (never back to this one). Subscriptions and
 * messages made before the hub is bound wait and go out once it is.
 */
public class MessengerManager {

    private static final String TAG = "MessengerManager";
    /** The hub's control code; see HubService. */
    static final int WHAT_REGISTER = Integer.MIN_VALUE;
    static final String KEY_WHATS = "whats";
    static final String KEY_PID = "pid";
    /**
     * Put into every outgoing message's data by sendMessage, so the receiving side can tell which
     * process sent it.
     */
    static final String KEY_SENDING_PID = "com.ximalaya.ting.amessenger_sendingPid";
    private static final String MESSENGER_PROCESS_SUFFIX = ":messenger";

    private static volatile MessengerManager sInstance;

    private Context mContext;
    private Messenger mHub;
    /**
     * Set from bindService's result and reset nowhere, so once it is true every later init returns
     * at once.
     */
    private boolean mBinding;
    /** Each subscribed handler with the Messenger the hub replies to and its codes. */
    private final Map<Handler, Subscription> mSubscriptions = new LinkedHashMap<>();
    /**
     * Messages waiting for the hub, in the order they were sent; drained in onServiceConnected.
     */
    private final List<Message> mPending = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves mHub null, so messages keep queueing.
            if (service == null) {
                LogUtils.log(TAG, "hub bound without a binder");
                return;
            }
            List<Subscription> subscriptions;
            List<Message> pending;
            // Copies are taken under the lock and sent after it, so a register or send on another
            // thread never waits on a remote call.
            synchronized (MessengerManager.this) {
                mHub = new Messenger(service);
                subscriptions = new ArrayList<>(mSubscriptions.values());
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Subscription subscription : subscriptions) {
                deliver(subscription.registerMessage());
            }
            for (Message message : pending) {
                deliver(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The hub's process died; the system binds again when it restarts, and
            // onServiceConnected then registers every handler anew.
            synchronized (MessengerManager.this) {
                // Cleared under the lock, so later sends queue in mPending until the next
                // connection.
                mHub = null;
            }
        }
    };

    public static MessengerManager getInstance() {
        // Double-checked creation on the volatile field.
        if (sInstance == null) {
            synchronized (MessengerManager.class) {
                if (sInstance == null) {
                    sInstance = new MessengerManager();
                }
            }
        }
        return sInstance;
    }

    /** Whether this is the hub's own process, which runs none of the app. */
    public static boolean isMessengerProcess(Context context) {
        String processName = BaseUtil.getCurProcessName(context);
        // Matches the full name, e.g. package p gives p:messenger; an unknown process name gives
        // false.
        return processName != null && processName.equals(context.getPackageName() + MESSENGER_PROCESS_SUFFIX);
    }

    /** Binds to the hub; later calls do nothing while bound or binding. */
    public synchronized void init(Context context) {
        if (mBinding) {
            return;
        }
        // Application context, so the binding is not tied to a caller that may be an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // bindService returns false when the service cannot be bound; mBinding then stays false
        // and a later init tries again.
        mBinding = mContext.bindService(new Intent(mContext, HubService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        if (!mBinding) {
            LogUtils.log(TAG, "hub service could not be bound");
        }
    }

    /** Subscribes the handler to the codes; a later call for the same handler replaces them. */
    public void register(Handler handler, int... whats) {
        if (handler == null || whats == null || whats.length == 0) {
            return;
        }
        // The codes are copied, so later changes to the caller's array do not alter the
        // subscription; the Messenger wraps the handler, so messages reach it on the handler's
        // thread.
        Subscription subscription = new Subscription(new Messenger(handler), whats.clone());
        Messenger hub;
        synchronized (this) {
            // The LinkedHashMap keeps a handler's first position when it is registered again, and
            // that order is used when subscriptions are re-sent on connection.
            mSubscriptions.put(handler, subscription);
            hub = mHub;
        }
        // Without a hub the subscription is only recorded; onServiceConnected sends it.
        if (hub != null) {
            deliver(subscription.registerMessage());
        }
    }

    /** Sends a message with this code and data to the other processes subscribed to the code. */
    public void send(int what, Bundle data) {
        Message message = Message.obtain(null, what);
        if (data != null) {
            // The data is copied, so the caller can reuse or change its Bundle afterwards.
            message.setData(new Bundle(data));
        }
        sendMessage(message);
    }

    public void sendMessage(Message message) {
        // The code WHAT_REGISTER belongs to registerMessage, so a message using it is dropped
        // here.
        if (message == null || message.what == WHAT_REGISTER) {
            return;
        }
        // getData creates an empty Bundle when the message has none, so the pid is always added.
        message.getData().putInt(KEY_SENDING_PID, Process.myPid());
        synchronized (this) {
            if (mHub == null) {
                mPending.add(message);
                return;
            }
        }
        deliver(message);
    }

    private void deliver(Message message) {
        Messenger hub;
        synchronized (this) {
            hub = mHub;
        }
        // The hub may be lost between the caller's check and this point; the message then waits in
        // mPending instead of being dropped.
        if (hub == null) {
            synchronized (this) {
                mPending.add(message);
            }
            return;
        }
        try {
            hub.send(message);
        } catch (RemoteException e) {
            // A failed send is only logged; the message is not queued again.
            LogUtils.log(TAG, "hub unreachable: " + e);
        }
    }

    private static final class Subscription {
        final Messenger replyTo;
        final int[] whats;

        Subscription(Messenger replyTo, int[] whats) {
            this.replyTo = replyTo;
            this.whats = whats;
        }

        Message registerMessage() {
            Message message = Message.obtain(null, WHAT_REGISTER);
            message.getData().putIntArray(KEY_WHATS, whats);
            message.getData().putInt(KEY_PID, Process.myPid());
            // replyTo is the handler's Messenger, the channel through which this subscription is
            // reached.
            message.replyTo = replyTo;
            return message;
        }
    }
}
