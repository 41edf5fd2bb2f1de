package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A converter factory which uses Gson for JSON.
 * <p>
 * Because Gson is so flexible in the types it supports, this converter assumes that it can handle
 * all types.
 */
public final class GsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default Gson instance for conversion. Encoding to JSON will use UTF-8.
     */
    public static GsonConverterFactory create() {
        // Each call makes a new Gson with default settings; pass one to share it or register
        // adapters.
        return create(new Gson());
    }

    /** Create an instance using {@code gson} for conversion. Encoding to JSON will use UTF-8. */
    public static GsonConverterFactory create(Gson gson) {
        // A null gson fails here, at creation, rather than later on the first request or response.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // This Gson is shared by every converter the factory creates.
        this.gson = gson;
    }

    // 用来进行JSON构建
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up once per declared type, so each converter reuses it instead of
        // resolving it again per call.
        TypeAdapter<?> typeAdapter = gson.getAdapter(TypeToken.get(type));
        // Types are never declined; whatever adapter Gson returns for the type is used.
        return new GsonRequestBodyConverter<>(gson, typeAdapter);
    }

    @Override
    // 用来提供JSON解析
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Same lookup as the request side; the returned converter is reused for every response of
        // this type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
}
