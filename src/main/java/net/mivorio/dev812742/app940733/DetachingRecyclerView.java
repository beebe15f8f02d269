/*
 * Detaching from the window first runs the normal RecyclerView teardown and then drops the
 * adapter, so the view holds no adapter once it leaves the screen.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// A RecyclerView that releases its adapter when it is detached from its window.
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) { super(context); }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true removes and recycles the current item views instead of keeping them for a
        // replacement adapter.
        swapAdapter(null, true);
    }
}
