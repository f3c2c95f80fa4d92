// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A File standing for a content Uri (scoped storage): uploads read it through the ContentResolver,
 * and {@link #delete()} deletes the Uri's content.
 */
public class FileContentResolver extends File {

    private final ContentResolver mContentResolver;
    private final Uri mContentUri;

    public FileContentResolver(Context context, Uri uri, String fileName) {
        super(fileName != null ? fileName : String.valueOf(uri.getLastPathSegment()));
        mContentResolver = context.getContentResolver();
        mContentUri = uri;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        InputStream inputStream = mContentResolver.openInputStream(mContentUri);
        if (inputStream == null) {
            throw new FileNotFoundException(mContentUri.toString());
        }
        return inputStream;
    }

    /** MIME type the ContentResolver reports, or null. */
    public String getContentType() {
        try {
            return mContentResolver.getType(mContentUri);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean exists() {
        try (InputStream ignored = openInputStream()) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean delete() {
        try {
            return mContentResolver.delete(mContentUri, null, null) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
