/*
 * Lets Glide load images over HTTP through an OkHttp call factory. Factory holds the client and
 * builds an OkHttpLoader on each build call. Each load of a GlideUrl gets its own OkHttpFetcher,
 * which enqueues an asynchronous call carrying the URL's headers and passes Glide either the body
 * stream or an error through the callback. Glide then calls cleanup to close the stream and body,
 * or cancel to stop a call that is still running.
 */
package com.belriria.keeperclient.http.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide model loader that fetches image URLs through an OkHttp client (registered by
 * {@link AppGlideConfig} with the client of the app's requests).
 */
public final class OkHttpLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory mClient;

    private OkHttpLoader(Call.Factory client) {
        mClient = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // A new fetcher for each load keeps the call, body and stream of one request apart; the
        // GlideUrl itself serves as the load's key.
        return new LoadData<>(model, new OkHttpFetcher(mClient, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, whatever its scheme.
        return true;
    }

    static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private final Call.Factory mClient;

        /**
         * Stored as a Call.Factory, the only part of the client that the fetchers use; every
         * loader built shares this one client.
         */
        Factory(OkHttpClient client) {
            mClient = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpLoader(mClient);
        }

        @Override
        public void teardown() {
            // The client belongs to the request setup and is not closed here.
        }
    }

    private static final class OkHttpFetcher implements DataFetcher<InputStream>, Callback {

        private final Call.Factory mClient;
        private final GlideUrl mUrl;

        private InputStream mStream;
        private ResponseBody mResponseBody;
        private DataCallback<? super InputStream> mCallback;
        /**
         * Volatile because cancel can run on a different thread from loadData, which assigns it.
         */
        private volatile Call mCall;

        private OkHttpFetcher(Call.Factory client, GlideUrl url) {
            mClient = client;
            mUrl = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder builder = new Request.Builder().url(mUrl.toStringUrl());
            // Copies every header of the GlideUrl; addHeader keeps repeated names instead of
            // replacing them.
            for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            // Stored before enqueue so that onResponse or onFailure, which run on OkHttp's
            // threads, find the callback.
            mCallback = callback;
            mCall = mClient.newCall(builder.build());
            mCall.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            mCallback.onLoadFailed(e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            // Kept even for a failed response so that cleanup still closes it.
            mResponseBody = response.body();
            if (response.isSuccessful() && mResponseBody != null) {
                // Glide's wrapper checks the body's declared length, so a body that ends early
                // fails on read; an unknown length (-1) skips the check.
                mStream = ContentLengthInputStream.obtain(mResponseBody.byteStream(), mResponseBody.contentLength());
                mCallback.onDataReady(mStream);
            } else {
                // A status outside 2xx, or a missing body, is reported with the HTTP message and
                // code.
                mCallback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (IOException ignored) {
                // Nothing left to do with a stream that will not close.
            }
            // The body is closed after the stream, and also when no stream was made because the
            // response failed.
            if (mResponseBody != null) {
                mResponseBody.close();
            }
        }

        @Override
        public void cancel() {
            // Read once into a local so the null check and the cancel use the same call; null
            // means loadData has not run.
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Tells Glide the bytes came over the network and not from its own caches.
            return DataSource.REMOTE;
        }
    }
}
