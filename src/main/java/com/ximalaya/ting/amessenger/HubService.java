/*
 * Routes messages between bound clients by message id: a client subscribes its reply Messenger to
 * a set of ids, and any other message sent here is copied to every subscriber of its what except
 * the client that sent it. Subscriptions live in one map from message id to a map of pid to
 * Messenger, read and written only inside the handler, so every change and forward runs one at a
 * time on that handler's thread.
 */
package com.ximalaya.ting.amessenger;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 订阅分发中枢
 */
public class HubService extends Service {

    // key=消息id，value=订阅者（接收消息的地址）
    private Map<Integer, Map<Integer, Messenger>> subscribers = new HashMap<Integer, Map<Integer, Messenger>>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Integer.MIN_VALUE is reserved for control messages; a null "whats" array means
            // unsubscribe, otherwise subscribe, and a missing "pid" reads as 0.
            if (msg.what == Integer.MIN_VALUE) { // 标记为注册消息
                int[] whats = msg.getData().getIntArray("whats");
                int pid = msg.getData().getInt("pid");

                // 取消注册
                if (whats == null) {
                    // 遍历订阅者列表，删除此pid用户订阅的消息
                    Collection<Map<Integer, Messenger>> vals = subscribers
                            .values();
                    // Unsubscribing walks an explicit iterator so an id whose last subscriber is
                    // removed can be dropped from the outer map during the walk.
                    Iterator<Map<Integer, Messenger>> it = vals.iterator();

                    while (it.hasNext()) {
                        Map<Integer, Messenger> values = it.next();
                        if (values == null) {
                            break;
                        }
                        if (values.remove(pid) != null) {
                            if (values.size() == 0) {
                                it.remove();
                            }
                        }
                    }

                } else { // 注册
                    // 自动订阅msg.what消息集
                    for (int i : whats) {
                        // 查询此key下是否有订阅者，没有的话就创建
                        Map<Integer, Messenger> values = subscribers.get(i);
                        // The same pid subscribing again to an id replaces its earlier Messenger
                        // rather than adding a second entry.
                        if (values == null) {
                            values = new HashMap<Integer, Messenger>();
                            subscribers.put(i, values);
                        }
                        // 记录订阅者信息(消息来源Pid和消息地址)
                        values.put(pid, msg.replyTo);
                    }
                }

                return;
            }

            // The sender's pid is skipped below so a client does not get its own message back; a
            // message without this key reads as pid 0.
            int sendingPid = msg.getData().getInt(
                    "com.ximalaya.ting.amessenger_sendingPid");
            Map<Integer, Messenger> values = subscribers.get(msg.what);
            // 消息分发
            if (values == null) {
                return;
            }
            Set<Entry<Integer, Messenger>> pm = values.entrySet();
            for (Entry<Integer, Messenger> m : pm) {

                if (m.getKey() == sendingPid) {
                    continue;
                }
                try {
                    // Message.obtain(msg) gives each subscriber its own copy instead of resending
                    // the message being dispatched; a failed send is only logged, the loop goes
                    // on, and that subscriber stays registered.
                    m.getValue().send(Message.obtain(msg)); // 将消息转发给订阅者
                } catch (RemoteException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }
    };

    private Messenger messenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        // Clients send to this binder, which delivers into the handler above.
        return messenger.getBinder();
    }
}
