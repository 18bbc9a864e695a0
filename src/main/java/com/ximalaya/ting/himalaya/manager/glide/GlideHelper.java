/*
 * Groups two static overloads taking an ImageView, an image URL and a drawable resource id, one
 * scoped to a Context and one to a support Fragment.
 */
package com.ximalaya.ting.himalaya.manager.glide;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public class GlideHelper
{
    public static void displayImageView(Context context, ImageView imageView, String url, @DrawableRes int defaultRes)
    {
    }

    public static void displayImageView(Fragment fragment, ImageView imageView, String url, @DrawableRes int defaultRes)
    {
    }
}
