/*
 * Marker event with no fields: its type alone is the whole message.
 */
package com.ximalaya.ting.himalaya.data.event;

public class ExploreMoreEvent {
}
