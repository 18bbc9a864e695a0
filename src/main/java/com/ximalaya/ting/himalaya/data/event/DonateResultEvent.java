/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package com.ximalaya.ting.himalaya.data.event;

public class DonateResultEvent {
}
