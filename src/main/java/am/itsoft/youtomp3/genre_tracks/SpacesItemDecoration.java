/*
 * Adds spacing around grid items from their column and row. Because includeEdge is always true,
 * only the edge branch runs: items in the first row get a top gap, every item gets a bottom gap,
 * and the horizontal spacing is split so the outer edges get the full width.
 */
package am.itsoft.youtomp3.genre_tracks;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final int spacing_top;

    public SpacesItemDecoration(int spanCount, int spacing, int spacing_top) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = true;
        this.spacing_top = spacing_top;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // With spanCount 2 and spacing 20, column 0 gets left 20 and right 10, and column 1
            // gets left 10 and right 20, so each inner gap adds up to 20, the same as the outer
            // edges.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top offset; further rows are separated by the bottom
            // offset of the row above.
            if (position < spanCount) {
                outRect.top = spacing_top;
            }
            outRect.bottom = spacing_top;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing_top;
            }
        }
    }
}
