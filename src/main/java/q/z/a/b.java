package q.z.a;

import com.google.gson.stream.JsonWriter;

import j.c.c.e;
import j.c.c.t;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import o.a0;
import o.f0;

import p.f_2;

import q.h_2;

final class b<T> implements h_2<T, f0> {
    /**
     * Every request body is labelled as JSON in UTF-8, matching the writer charset below.
     */
    private static final a0 MEDIA_TYPE = a0.e("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final t<T> adapter;
    private final e gson;

    b(e gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public f0 a(T value) throws IOException {
        // 构建一个缓冲
        f_2 buffer = new f_2();
        // The writer encodes into the buffer's output stream in UTF-8, so the bytes agree with the
        // declared media type.
        OutputStreamWriter writer = new OutputStreamWriter(buffer.i0(), UTF_8);
        // 使用 JsonWriter 构建 JSON 数据
        JsonWriter jsonWriter = gson.p(writer);
        adapter.d(jsonWriter, value);
        // Closing flushes the writer chain; without it buffered characters would be missing from
        // the body.
        jsonWriter.close();
        return f0.d(MEDIA_TYPE, buffer.o0());
    }
}
