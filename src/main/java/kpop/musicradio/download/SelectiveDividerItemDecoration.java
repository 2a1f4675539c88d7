/*
 * Spaces and separates the items of a RecyclerView laid out in one direction. getItemOffsets
 * reserves room around each item, and onDraw paints the theme's list divider into the room
 * reserved before the items that ask for one. Both passes call shouldDrawDivider, so each view
 * holder can decide for itself through the nested ItemDividerChecker interface. Extra spacing goes
 * before the first item after the header slot and after the last item.
 */
package kpop.musicradio.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;
    private boolean hasHeader;
    private int padding;
    private int spacing;
    /**
     * Never assigned in this class, so it stays false and holders that do not implement
     * ItemDividerChecker get no divider.
     */
    private boolean showDefaultDivider;

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        // The divider drawable comes from the theme's android:listDivider attribute, and the
        // TypedArray is recycled as soon as it has been read.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        // Only the two LinearLayoutManager orientations are accepted, and any other value is
        // rejected here at construction.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        // With hasHeader fixed to true, the leading spacing goes to adapter position 1 rather than
        // 0.
        hasHeader = true;
        padding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        // Both spacing and padding equal material_padding, so a divided first item receives that
        // amount twice.
        spacing = padding;
    }

    /**
     * A holder that implements ItemDividerChecker decides for itself; any other holder falls back
     * to showDefaultDivider.
     */
    private boolean shouldDrawDivider(View childView, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(childView);
        if (holder instanceof ItemDividerChecker) {
            return ((ItemDividerChecker) holder).shouldDivide();
        }
        return showDefaultDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemPosition = parent.getChildLayoutPosition(view);
        int dividerOffsetStart = 0;
        int dividerOffsetEnd = 0;
        int itemCount = parent.getAdapter().getItemCount();
        // For example, with hasHeader true the item at position 1 gets start spacing. The last
        // position gets end spacing only when it is not that item, so a one-item list after the
        // header gets start spacing only.
        boolean firstItemHasHeaderMargin = hasHeader ? itemPosition == 1 : itemPosition == 0;
        if (firstItemHasHeaderMargin) {
            dividerOffsetStart = spacing;
        } else if (itemPosition == itemCount - 1) {
            dividerOffsetEnd = spacing;
        }

        // Position 0, the header slot, never gets divider room or padding, even if its holder asks
        // for a divider.
        if (itemPosition > 0 && shouldDrawDivider(view, parent)) {
            dividerOffsetStart += padding;
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                // The start offset is the divider thickness plus the start spacing plus the
                // padding. For example, with 16px padding and spacing and a 1px divider, position
                // 1 gets a 33px top offset and a 0px bottom offset.
                outRect.set(0, divider.getIntrinsicHeight() + dividerOffsetStart, 0, dividerOffsetEnd);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(divider.getIntrinsicWidth() + dividerOffsetStart, 0, dividerOffsetEnd, 0);
            }
        } else {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, dividerOffsetStart, 0, dividerOffsetEnd);
            } else {
                outRect.set(dividerOffsetStart, 0, dividerOffsetEnd, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();
            // The loop starts at visible child index 1, not adapter position 1, so whichever child
            // is first on screen is drawn without a divider.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final float translationY = child.getTranslationY();
                    // Adding 0.5f before the int cast rounds a non-negative translation to the
                    // nearest pixel, so the divider follows its child during item animations. The
                    // divider ends at the outer top edge of the child's margin and extends
                    // dividerHeight pixels upward into the reserved offset.
                    final int bottom = (int) (translationY + 0.5f) + child.getTop() - params.topMargin;
                    final int top = bottom - dividerHeight;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final float translationX = child.getTranslationX();
                    // The divider starts at the child's outer left edge, shifted by its rounded
                    // translation, and spans the drawable's intrinsic height in pixels to the
                    // right.
                    final int left = (int) (translationX + 0.5f) + child.getLeft() - params.leftMargin;
                    final int right = left + dividerHeight;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }

    /**
     * Implemented by view holders to choose, item by item, whether a divider precedes them.
     */
    public interface ItemDividerChecker {
        boolean shouldDivide();
    }
}
