package iptv.player.core.callbacks;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

/** Events of a live stream list: a long press asks for the stream's options, a click plays it. */
public interface StreamCallback {
    void onItemUpdated(StreamDataModel stream);

    /**
     * streams is the list the stream was clicked in, passed with its category.
     */
    void onStreamClick(StreamDataModel stream, CategoryModel category, ArrayList<StreamDataModel> streams,
            boolean fromBackground);
}
