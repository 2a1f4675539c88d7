/*
 * A RecyclerView that, when taken off its window, swaps in a null adapter and passes true so its
 * current item views are removed and recycled.
 */
package kpop.musicradio.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		// The superclass detach runs first, and the adapter is dropped only after it; a later
		// reattach shows no items until an adapter is set again.
		super.onDetachedFromWindow();
		// release the adapter once the view is detached
		swapAdapter(null, true);
	}
}
