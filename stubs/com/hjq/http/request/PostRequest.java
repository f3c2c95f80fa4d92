// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.FileContentResolver;
import com.hjq.http.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A POST request: multipart form data when a parameter is a File (part name = field name), else a
 * urlencoded form, or a JSON object when the Api asks for {@link BodyType#JSON}.
 */
public final class PostRequest extends HttpRequest<PostRequest> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public PostRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected Request.Builder createRequest(String url, HttpParams params, BodyType bodyType) {
        RequestBody body;
        if (params.isMultipart()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String key : params.getKeys()) {
                Object value = params.get(key);
                if (value instanceof File) {
                    File file = (File) value;
                    multipart.addFormDataPart(key, file.getName(), fileBody(file));
                } else {
                    multipart.addFormDataPart(key, valueToString(value));
                }
            }
            body = multipart.build();
        } else if (bodyType == BodyType.JSON) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : params.getKeys()) {
                map.put(key, params.get(key));
            }
            body = RequestBody.create(GSON.toJson(map), JSON);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String key : params.getKeys()) {
                form.add(key, valueToString(params.get(key)));
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body);
    }

    private static RequestBody fileBody(File file) {
        String type = null;
        if (file instanceof FileContentResolver) {
            type = ((FileContentResolver) file).getContentType();
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(file.getName());
        }
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        if (!(file instanceof FileContentResolver)) {
            return RequestBody.create(file, mediaType);
        }
        FileContentResolver content = (FileContentResolver) file;
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (InputStream inputStream = content.openInputStream();
                     Source source = Okio.source(inputStream)) {
                    sink.writeAll(source);
                }
            }
        };
    }
}
