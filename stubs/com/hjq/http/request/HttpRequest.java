// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.config.IRequestType;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request being set up: {@code api(..)}, optionally {@code delay(..)}, then {@code request(listener)}.
 * <p>
 * URL = host + {@link IRequestApi#getApi()}, the host coming from the Api when it is an
 * {@link IRequestServer}, else from {@link EasyConfig}. The Api's instance fields (superclasses and
 * private ones included, null values skipped) are the parameters. The global headers are added,
 * then the global interceptor and the Api's own {@link IRequestInterceptor} may change parameters
 * and headers. The call runs on OkHttp's threads; the body of an HTTP 2xx answer is parsed with Gson
 * into the listener's type argument and passed to onSucceed (whatever business code it holds);
 * transport errors, other HTTP statuses and unparsable bodies go to onFail. Every callback runs on
 * the main thread, and none once the lifecycle owner is destroyed or when the listener is null.
 */
@SuppressWarnings("unchecked")
public abstract class HttpRequest<T extends HttpRequest<?>> {

    static final Gson GSON = new Gson();

    private final LifecycleOwner mLifecycleOwner;
    private IRequestApi mRequestApi;
    private long mDelayMillis;

    protected HttpRequest(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public T api(IRequestApi api) {
        mRequestApi = api;
        return (T) this;
    }

    /** Starts the request this many milliseconds later. */
    public T delay(long delayMillis) {
        mDelayMillis = delayMillis;
        return (T) this;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public IRequestApi getRequestApi() {
        return mRequestApi;
    }

    /** "GET" or "POST". */
    public abstract String getRequestMethod();

    /** Builds the method, URL and body from the final parameters. */
    protected abstract Request.Builder createRequest(String url, HttpParams params, BodyType bodyType);

    /** Sends the request; the listener (may be null) hears of it on the main thread. */
    public void request(OnHttpListener<?> listener) {
        if (mRequestApi == null) {
            throw new IllegalArgumentException("api(IRequestApi) must be set before request()");
        }
        Handler handler = new Handler(Looper.getMainLooper());
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        if (mDelayMillis > 0) {
            handler.postDelayed(() -> start(handler, callback), mDelayMillis);
        } else {
            start(handler, callback);
        }
    }

    private void start(Handler handler, OnHttpListener<Object> listener) {
        final Type resultType = listener != null ? resolveResultType(listener.getClass()) : Object.class;
        final Call call;
        try {
            EasyConfig config = EasyConfig.getInstance();
            call = config.getClient().newCall(buildRequest(config));
        } catch (Exception e) {
            deliver(handler, listener, () -> listener.onFail(e));
            return;
        }
        deliver(handler, listener, () -> listener.onStart(call));
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, listener, () -> {
                    listener.onFail(e);
                    listener.onEnd(call);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                Exception error = null;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    result = parse(body != null ? body.string() : "", resultType);
                } catch (Exception e) {
                    error = e;
                }
                final Object data = result;
                final Exception failure = error;
                deliver(handler, listener, () -> {
                    if (failure != null) {
                        listener.onFail(failure);
                    } else {
                        listener.onSucceed(data, false);
                    }
                    listener.onEnd(call);
                });
            }
        });
    }

    private Request buildRequest(EasyConfig config) throws IllegalAccessException {
        IRequestApi api = mRequestApi;
        IRequestServer server = api instanceof IRequestServer ? (IRequestServer) api : config.getServer();
        String url = server.getHost() + api.getApi();

        HttpParams params = new HttpParams();
        // Every instance field becomes a parameter; unlike EasyHttp, no @HttpIgnore or @HttpRename
        // annotation is honoured.
        for (Class<?> clazz = api.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || params.get(field.getName()) != null) {
                    continue;
                }
                field.setAccessible(true);
                params.put(field.getName(), field.get(api));
            }
        }

        HttpHeaders headers = new HttpHeaders();
        for (Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
            headers.put(entry.getKey(), entry.getValue());
        }
        IRequestInterceptor interceptor = config.getInterceptor();
        if (interceptor != null && interceptor != api) {
            interceptor.interceptArguments(this, params, headers);
        }
        if (api instanceof IRequestInterceptor) {
            ((IRequestInterceptor) api).interceptArguments(this, params, headers);
        }

        BodyType bodyType = api instanceof IRequestType ? ((IRequestType) api).getBodyType() : null;
        Request.Builder builder = createRequest(url, params, bodyType != null ? bodyType : BodyType.FORM);
        for (String name : headers.getNames()) {
            builder.addHeader(name, headers.get(name));
        }
        return builder.build();
    }

    /** Text of a simple parameter value; other objects are sent as JSON. */
    static String valueToString(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return GSON.toJson(value);
    }

    private static Object parse(String body, Type type) {
        if (type == String.class) {
            return body;
        }
        Object result = GSON.fromJson(body, type);
        if (result == null) {
            throw new JsonParseException("Empty response body");
        }
        return result;
    }

    private void deliver(Handler handler, OnHttpListener<Object> listener, Runnable action) {
        if (listener == null) {
            return;
        }
        handler.post(() -> {
            if (mLifecycleOwner != null
                    && mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            action.run();
        });
    }

    /**
     * The actual type bound to OnHttpListener's T along the listener's class hierarchy, e.g.
     * HttpData&lt;X.Model&gt; for {@code new HttpCallback<HttpData<X.Model>>(..) {}} or for
     * {@code class Foo extends HttpCallback<HttpData<X.Model>>}; Object when it stays unbound.
     */
    static Type resolveResultType(Class<?> listenerClass) {
        Type type = findListenerType(listenerClass, new HashMap<>());
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }

    private static Type findListenerType(Type type, Map<TypeVariable<?>, Type> bindings) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> own = new HashMap<>();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            raw = (Class<?>) parameterized.getRawType();
            TypeVariable<?>[] variables = raw.getTypeParameters();
            Type[] arguments = parameterized.getActualTypeArguments();
            for (int i = 0; i < variables.length && i < arguments.length; i++) {
                own.put(variables[i], substitute(arguments[i], bindings));
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            return null;
        }
        if (raw == OnHttpListener.class) {
            return own.get(raw.getTypeParameters()[0]);
        }
        Type superclass = raw.getGenericSuperclass();
        if (superclass != null) {
            Type found = findListenerType(superclass, own);
            if (found != null) {
                return found;
            }
        }
        for (Type itf : raw.getGenericInterfaces()) {
            Type found = findListenerType(itf, own);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Type substitute(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            return bound != null ? bound : type;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Type[] arguments = parameterized.getActualTypeArguments().clone();
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = substitute(arguments[i], bindings);
                if (arguments[i] instanceof TypeVariable) {
                    arguments[i] = Object.class;
                }
            }
            return TypeToken.getParameterized(parameterized.getRawType(), arguments).getType();
        }
        if (type instanceof GenericArrayType) {
            Type component = substitute(((GenericArrayType) type).getGenericComponentType(), bindings);
            return TypeToken.getArray(component instanceof TypeVariable ? Object.class : component).getType();
        }
        return type;
    }
}
