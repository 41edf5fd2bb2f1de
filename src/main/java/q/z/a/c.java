package q.z.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import j.c.c.e;
import j.c.c.k_2;
import j.c.c.t;

import java.io.IOException;

import o.h0;

import q.h_2;

final class c<T> implements h_2<h0, T> {

    private final e gson;
    private final t<T> adapter;

    c(e gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T a(h0 value) throws IOException {
        JsonReader jsonReader = gson.o(value.b());
        try {
            T result = adapter.b(jsonReader);
            // Trailing content after the first value is rejected instead of silently ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new k_2("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // The body is closed on every path, including parse failures and the trailing-content
            // error.
            value.close();
        }
    }
}
