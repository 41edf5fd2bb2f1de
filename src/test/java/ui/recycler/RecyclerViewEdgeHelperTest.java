/*
 * Checks that RecyclerViewEdgeHelper reports whether a list sits at its first or its last item,
 * for a vertical LinearLayoutManager and for a one-span horizontal StaggeredGridLayoutManager. It
 * also checks that the helper's constructor throws IllegalArgumentException for a RecyclerView
 * that has no layout manager. Each list is a real RecyclerView run under Robolectric, measured and
 * laid out by hand so that it has item views the helper can inspect.
 */
package ui.recycler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewEdgeHelperTest {

    /**
     * Builds a list of 20 items of 100 by 100 px in a 300 by 300 px view, so only a few items fit
     * at once. The list starts at its first item with more left to scroll. Measuring and laying
     * out here is needed because RecyclerView adds its item views only during a layout pass.
     */
    private static RecyclerView list(RecyclerView.LayoutManager manager) {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.setLayoutManager(manager);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // EXACTLY fixes both sides at 300 px, whatever size the content asks for.
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 300, 300);
        return view;
    }

    /**
     * Position 19 is the last of the 20 items. scrollToPosition only takes effect on the next
     * layout pass, so the view is measured and laid out again before the edges are checked.
     */
    private static void scrollToEnd(RecyclerView view) {
        view.scrollToPosition(19);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
    }

    @Test
    public void reportsTheStartAndTheEndOfAVerticalList() {
        RecyclerView view = list(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        RecyclerViewEdgeHelper edges = new RecyclerViewEdgeHelper(view);
        assertTrue(edges.isAtStart());
        assertFalse(edges.isAtEnd());

        scrollToEnd(view);
        assertFalse(edges.isAtStart());
        assertTrue(edges.isAtEnd());
    }

    @Test
    public void followsAHorizontalOrientation() {
        // With one span, StaggeredGridLayoutManager lays the items out in a single horizontal row.
        // This covers the horizontal case with a layout manager other than LinearLayoutManager.
        RecyclerView view = list(new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL));
        RecyclerViewEdgeHelper edges = new RecyclerViewEdgeHelper(view);
        assertTrue(edges.isAtStart());
        assertFalse(edges.isAtEnd());

        scrollToEnd(view);
        assertTrue(edges.isAtEnd());
    }

    @Test
    public void rejectsOtherLayoutManagers() {
        // No layout manager is set on this view, and the test expects the helper's constructor to
        // refuse it.
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        assertThrows(IllegalArgumentException.class, () -> new RecyclerViewEdgeHelper(view));
    }
}
