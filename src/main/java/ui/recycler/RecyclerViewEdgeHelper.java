package ui.recycler;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * View edge helper implementation for usage with recycler views.
 */
public class RecyclerViewEdgeHelper implements EdgeHelper {
    /**
     * Edge-checker interface for custom implementations.
     */
    protected interface EdgeChecker {
        /**
         * Is the edge 'at the end'?
         *
         * @return True or false.
         */
        boolean isAtEnd();

        /**
         * Is the edge 'at the start'?
         *
         * @return True or false.
         */
        boolean isAtStart();
    }

    /**
     * Edge-checker implementation for horizontal List/Direction.
     */
    protected class HorizontalEdgeChecker implements EdgeChecker {
        @Override
        public boolean isAtEnd() {
            // Positive direction means right or down; if it cannot scroll further that way, the
            // view is at its end.
            return !RecyclerViewEdgeHelper.this.recyclerView.canScrollHorizontally(1);
        }

        @Override
        public boolean isAtStart() {
            // Negative direction; no further scrolling back means the view is at its start.
            return !RecyclerViewEdgeHelper.this.recyclerView.canScrollHorizontally(-1);
        }
    }

    /**
     * Edge-checker implementation for vertical List/Direction.
     */
    protected class VerticalEdgeChecker implements EdgeChecker {
        @Override
        public boolean isAtEnd() {
            return !RecyclerViewEdgeHelper.this.recyclerView.canScrollVertically(1);
        }

        @Override
        public boolean isAtStart() {
            return !RecyclerViewEdgeHelper.this.recyclerView.canScrollVertically(-1);
        }
    }

    /**
     * When set, both edge checks report false whatever the scroll position.
     */
    protected boolean disabled = false;

    protected final EdgeChecker checker;

    protected final RecyclerView recyclerView;

    /**
     * Create an edge-helper for the given recycler view, following its layout orientation.
     *
     * @param recyclerView The recycler view.
     */
    public RecyclerViewEdgeHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // The layout manager must be set before this constructor runs; a null manager falls to the
        // exception below.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean isLinear = layoutManager instanceof LinearLayoutManager;
        if (isLinear || layoutManager instanceof StaggeredGridLayoutManager) {
            // Only linear and staggered-grid managers expose an orientation here; any other type
            // is rejected.
            int orientation = isLinear
                    ? ((LinearLayoutManager) layoutManager).getOrientation()
                    : ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // Anything other than horizontal, vertical included, gets the vertical checker.
            this.checker = orientation == RecyclerView.HORIZONTAL
                    ? new HorizontalEdgeChecker()
                    : new VerticalEdgeChecker();
        } else {
            throw new IllegalArgumentException("Recycler views with custom layout managers are not supported by this " +
                    "adapter out of the box." +
                    "Try implementing and providing an explicit 'impl' parameter to the other c'tors, or " +
                    "otherwise create a custom adapter subclass of your own.");
        }
    }

    @Override
    public boolean isAtEnd() {
        return !disabled && checker.isAtEnd();
    }

    @Override
    public boolean isAtStart() {
        return !disabled && checker.isAtStart();
    }

    @Override
    public View getView() {
        return recyclerView;
    }
}
