/*
 * Configures Glide for the whole app through the @GlideModule annotation. In applyOptions it sets
 * up the disk cache in a "glide" folder under the app cache directory, sizes the memory cache and
 * bitmap pool at 1.2 times the calculator's values, and sets default placeholder and error images.
 * In registerComponents it replaces the loader for GlideUrl with an OkHttpLoader factory built on
 * EasyHttp's OkHttpClient. Manifest module parsing is turned off.
 */
package com.belriria.keeperclient.http.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.belriria.keeperclient.R;
import com.hjq.http.EasyConfig;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public final class AppGlideConfig extends AppGlideModule {

    /**
     * 硬盘缓存大小
     */
    private static final int IMAGE_DISK_CACHE_MAX_SIZE = 500 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 定义缓存大小和磁盘存放位置
        File diskCacheLocation = new File(context.getCacheDir(), "glide");
        // If a plain file named "glide" already exists, it is deleted so that mkdirs can create a
        // directory at that path.
        if (diskCacheLocation.exists() && diskCacheLocation.isFile()) {
            diskCacheLocation.delete();
        }
        // Also creates missing parent directories; the boolean result is ignored.
        if (!diskCacheLocation.exists()) {
            diskCacheLocation.mkdirs();
        }

        // The calculator derives sizes from the device's memory and screen; both sizes are then
        // scaled by 1.2 below.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        // Glide calls the disk-cache factory when the cache is needed, capped at 500 × 1024 × 1024
        // = 524,288,000 bytes. The (int) cast truncates: a calculated memory size of 40,000,001
        // bytes becomes 48,000,001.
        builder.setDiskCache(() -> DiskLruCacheWrapper.create(diskCacheLocation, IMAGE_DISK_CACHE_MAX_SIZE))
                .setMemoryCache(new LruResourceCache((int) (1.2 * memoryCacheSize)))
                .setBitmapPool(new LruBitmapPool((int) (1.2 * bitmapPoolSize)))
                .setDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.ic_image_loading)
                        .error(R.drawable.ic_image_error)
                );

        super.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Reads the client from EasyConfig when Glide initializes, so EasyConfig should be set up
        // before the first image load.
        OkHttpClient client = EasyConfig.getInstance().getClient();
        // replace swaps out the default loader for GlideUrl to InputStream, so URL image fetches
        // go through this client and its configuration.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpLoader.Factory(client));

        super.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // 是否启用 AndroidManifest 配置解析
        return false;
    }
}
