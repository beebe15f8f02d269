/*
 * Is a ViewPager with a package-visible activeView field that other code in this package sets and
 * clears; the pager itself never reads it. The two-argument constructor lets it be inflated from
 * XML.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewer's pager. The viewer clears activeView when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
