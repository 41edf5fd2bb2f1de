package ui.recycler;

import android.view.View;

/**
 * Tells whether a scrolling view stands at its start or its end.
 */
public interface EdgeHelper {
    boolean isAtEnd();

    boolean isAtStart();

    /**
     * The scrolling view whose start and end the two checks describe.
     */
    View getView();
}
