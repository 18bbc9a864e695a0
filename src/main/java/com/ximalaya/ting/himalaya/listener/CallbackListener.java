/*
 * Untyped single-method callback; receivers must cast the object they are handed.
 */
package com.ximalaya.ting.himalaya.listener;

/**
 * A one-method callback carrying a result of any type; the caller knows what it sends.
 */
public interface CallbackListener {
    void onHandlerCallBack(Object object);
}
