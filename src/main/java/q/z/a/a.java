package q.z.a;

import j.c.c.e;
import j.c.c.t;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import o.f0;
import o.h0;

import q.h_2;
import q.u;

/**
 * A converter factory which uses Gson for JSON.
 * <p>
 * Because Gson is so flexible in the types it supports, this converter assumes that it can handle
 * all types.
 */
public final class a extends h_2.a {

    /**
     * Create an instance using a default Gson instance for conversion. Encoding to JSON will use UTF-8.
     */
    public static a f() {
        return g(new e());
    }

    /** Create an instance using {@code gson} for conversion. Encoding to JSON will use UTF-8. */
    public static a g(e gson) {
        // A null gson fails here, at creation, rather than later on the first request or response.
        if (gson == null) throw new NullPointerException("gson == null");
        return new a(gson);
    }

    private final e gson;

    private a(e gson) {
        this.gson = gson;
    }

    // 用来进行JSON构建
    @Override
    public h_2<?, f0> c(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, u retrofit) {
        // The adapter is looked up once per declared type, so each converter reuses it instead of
        // resolving it again per call.
        t<?> typeAdapter = gson.k(j.c.c.x.a.b(type));
        return new b<>(gson, typeAdapter);
    }

    @Override
    // 用来提供JSON解析
    public h_2<h0, ?> d(Type type, Annotation[] annotations, u retrofit) {
        // Same lookup as the request side; the returned converter is reused for every response of
        // this type.
        t<?> adapter = gson.k(j.c.c.x.a.b(type));
        return new c<>(gson, adapter);
    }
}
