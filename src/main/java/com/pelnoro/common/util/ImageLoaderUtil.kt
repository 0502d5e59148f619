/*
 * Wraps Glide requests that put a String URL or an Int resource id into an ImageView, optionally
 * with placeholder and error drawables and a circle or rounded-corner crop. Every method does
 * nothing when the ImageView is null. When the view is present but the Context is null, context!!
 * throws NullPointerException. The plain load overloads add a cross-fade transition, while the
 * loadCorners overloads apply only their transform and drawables.
 */
package com.pelnoro.common.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

object ImageLoaderUtil {


    /**
     * An Int model is loaded as an Android resource id rather than as a URL.
     */
    fun load(context: Context?, url: Int?, iv: ImageView?) {
        iv?.let {
            Glide.with(context!!)
                    .load(url)
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(it)
        }
    }

    fun load(context: Context?, url: String?, iv: ImageView?) {
        iv?.let {
            Glide.with(context!!)
                    .load(url)
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(it)
        }
    }

    /**
     * Uses drawableid as both the placeholder and the error image by delegating to the
     * five-argument load.
     */
    fun load(context: Context?, url: String?, drawableid: Int, iv: ImageView?) {
        iv?.let {
            load(context, url, drawableid, drawableid, it)
        }
    }

    /**
     * The placeholder shows while the request runs, and errorid replaces it if the load fails.
     */
    fun load(context: Context?, url: String?, drawableid: Int, errorid: Int, iv: ImageView?) {
        iv?.let {
            val options = RequestOptions()
                    .placeholder(drawableid)
                    .error(errorid)
            Glide.with(context!!)
                    .load(url)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(it)
        }
    }

    /**
     * 加载圆形图片
     *
     * @param context
     * @param url
     * @param iv
     */
    fun loadCorners(context: Context?, url: String?, iv: ImageView?) {
        iv?.let {
            // CircleCrop always gives a circle here, with no placeholder or error drawable.
            val options = RequestOptions.bitmapTransform(CircleCrop())
            Glide.with(context!!)
                    .load(url)
                    .apply(options)
                    .into(it)
        }
    }

    /**
     * 加载图片
     *
     * @param context
     * @param url
     * @param iv
     * @param vorners     圆角，小于0时为圆形
     * @param drawableId  占位及出错时的资源
     */
    fun loadCorners(context: Context?, url: String?, iv: ImageView?, vorners: Int, drawableId: Int) {
        iv?.let {
            // A negative vorners switches to a circle; above zero it becomes the corner radius
            // passed to RoundedCorners, and 0 applies no transform, giving square corners.
            val options = if (vorners < 0) {
                // The same drawableId covers both the loading state and the failure state.
                RequestOptions.bitmapTransform(CircleCrop()).placeholder(drawableId).error(drawableId)
            } else {
                (if (vorners == 0) RequestOptions() else RequestOptions.bitmapTransform(RoundedCorners(vorners))).placeholder(drawableId).error(drawableId)
            }
            Glide.with(context!!)
                    .load(url)
                    .apply(options)
                    .into(it)
        }
    }

    /**
     * 加载图片
     *
     * @param context
     * @param url
     * @param iv
     * @param vorners  圆角，小于0时为圆形
     */
    fun loadCorners(context: Context?, url: Int?, iv: ImageView?, vorners: Int) {
        iv?.let {
            // Makes the same choice as the overload above but without placeholder or error
            // drawables. For example, vorners -1 gives a circle, 0 gives a request with no
            // transform, and 12 gives a 12-pixel corner radius.
            val options = if (vorners < 0) {
                RequestOptions.bitmapTransform(CircleCrop())
            } else {
                if (vorners == 0) RequestOptions() else RequestOptions.bitmapTransform(RoundedCorners(vorners))
            }
            Glide.with(context!!)
                    .load(url)
                    .apply(options)
                    .into(it)
        }
    }

    /**
     * 加载图片
     *
     * @param context
     * @param url
     * @param iv
     * @param vorners  圆角，小于0时为圆形
     */
    fun loadCorners(context: Context?, url: String?, iv: ImageView?, vorners: Int) {
        iv?.let {
            // Mirrors the Int overload for a String URL; only the model type passed to load
            // differs.
            val options = if (vorners < 0) {
                RequestOptions.bitmapTransform(CircleCrop())
            } else {
                if (vorners == 0) RequestOptions() else RequestOptions.bitmapTransform(RoundedCorners(vorners))
            }
            Glide.with(context!!)
                    .load(url)
                    .apply(options)
                    .into(it)
        }
    }

}
