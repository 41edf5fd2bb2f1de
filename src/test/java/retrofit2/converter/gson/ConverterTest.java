package retrofit2.converter.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.zenvizo.xtreamproiptv.models.UserAuthModelClass;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Converter;

/** The response converter's own check that the body holds one JSON document and nothing after it. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    /**
     * Twenty 100-pixel items in a 300-pixel view cannot all be visible, so the end is out of view
     * at first.
     */
    private static final MediaType JSON = MediaType.get("application/json");

    @Test
    public void contentAfterTheDocumentIsRefusedEvenByALenientGson() throws Exception {
        // A lenient Gson's reader would accept a second value; the converter refuses it itself.
        Converter<ResponseBody, ?> converter = GsonConverterFactory.create(new GsonBuilder().setLenient().create())
                .responseBodyConverter(UserAuthModelClass.class, new Annotation[0], null);

        // The first object alone would parse, so this failure can only come from the converter's
        // check for content left after the document.
        JsonIOException e = assertThrows(JsonIOException.class, () -> converter.convert(
                ResponseBody.create("{\"user_info\":{\"auth\":1}} {\"user_info\":{\"auth\":0}}", JSON)));
        assertEquals("JSON document was not fully consumed.", e.getMessage());

        // Trailing whitespace is not content: the same document followed by a newline and spaces
        // converts normally.
        UserAuthModelClass whole = (UserAuthModelClass) converter.convert(
                ResponseBody.create("{\"user_info\":{\"auth\":1}}\n  ", JSON));
        assertEquals(1, whole.getUserInfo().getAuth());
    }
}
