/*
 * Static helpers that load images into an ImageView through Glide: avatars, general images from a
 * URL with an optional fixed size, and an animated GIF from a drawable resource. Each helper
 * builds RequestOptions with no transformation, RGB_565 decoding and disk caching of the decoded
 * resource only. It then starts the request from the application context, so the load is not tied
 * to the lifecycle of the screen that asked for it. Placeholder and error images come from app
 * resources and differ per helper. Every call is wrapped in a try/catch that logs and swallows any
 * exception thrown while building or starting the request.
 */
package com.belriria.keeperclient.http.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.belriria.keeperclient.R;
import com.belriria.keeperclient.utils.LogUtils;

public final class GlideAppUtils {

    public static void showGlideAvatarImage(final Context context, final String url, final ImageView iv) {
        try {
            // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha. A 1000×1000 bitmap
            // takes about 2 MB instead of 4 MB, but transparent avatars lose their transparency.
            RequestOptions options = new RequestOptions()
                    .dontTransform()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.ic_default_avatar)
                    .error(R.mipmap.ic_default_avatar);
            // thumbnail(0.5f) loads a half-size version of the same image first and shows it until
            // the full one is ready.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .thumbnail(0.5f)
                    .priority(Priority.IMMEDIATE)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            LogUtils.err("图片加载出错..." + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the bitmap on the ImageView itself.
                            return false;
                        }
                    })
                    .into(iv);
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }


    /**
     * Same pipeline as showGlideAvatarImage, differing only in its loading and error drawables.
     */
    public static void showGlideLoadImage(final Context context, final String url, final ImageView iv) {
        try {
            RequestOptions options = new RequestOptions()
                    .dontTransform()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_image_loading)
                    .error(R.drawable.ic_image_error);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .thumbnail(0.5f)
                    .priority(Priority.IMMEDIATE)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            LogUtils.err("图片加载出错..." + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(iv);
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }

    /**
     * Takes a drawable resource id rather than a URL. The same GIF is used as both placeholder and
     * error image.
     */
    public static void showGlideLoadGif(final Context context, final int gifResId, final ImageView iv) {
        try {
            RequestOptions options = new RequestOptions()
                    .dontTransform()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.gif_loading_wait)
                    .error(R.drawable.gif_loading_wait);
            Glide.with(context.getApplicationContext())
                    .asGif()
                    .load(gifResId)
                    .apply(options)
                    .priority(Priority.IMMEDIATE)
                    .into(iv);
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }

    /**
     * Unlike the other URL helper, this one has no listener, so a failed load shows only the error
     * drawable and is not logged.
     */
    public static void showGlideLoadImage(final Context context, final String url, final ImageView iv, int width, int height) {
        try {
            RequestOptions options = new RequestOptions()
                    .dontTransform()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width, height)
                    .placeholder(R.drawable.ic_image_loading)
                    .error(R.drawable.ic_image_error);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .thumbnail(0.5f)
                    .priority(Priority.IMMEDIATE)
                    .apply(options)
                    .into(iv);
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
