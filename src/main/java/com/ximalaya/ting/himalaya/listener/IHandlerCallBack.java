/*
 * Adds nothing to CallbackListener; gives the untyped callback a second type name.
 */
package com.ximalaya.ting.himalaya.listener;

public interface IHandlerCallBack extends CallbackListener {
}
