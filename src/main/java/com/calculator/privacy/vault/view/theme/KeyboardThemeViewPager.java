/*
 * A ViewPager whose pages are the child views declared inside it in the layout, served by its own
 * adapter rather than created on demand. Each page takes a fixed fraction of the width, so part of
 * a neighbour shows at the edge. On each selection only the selected page's views are enabled.
 */
package com.calculator.privacy.vault.view.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class KeyboardThemeViewPager extends ViewPager {

    public KeyboardThemeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // pageAdapter is declared below, but as an instance field initializer it is assigned right
        // after super returns, so it is not null here.
        setAdapter(pageAdapter);
        addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Refresh once the child pages from the layout exist
        if (getAdapter() == pageAdapter) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    // The pages are the pager's own inflated child views
    private final PagerAdapter pageAdapter = new PagerAdapter() {
        @Override public int getCount() {
            return getChildCount();
        }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            return getChildAt(position);
        }
        @Override public void destroyItem(ViewGroup container, int position, Object item) {
            KeyboardThemeViewPager.this.removeViewAt(position);
        }
        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page is about 87% of the pager width, and the remainder shows part of the
            // adjacent page.
            return (float) 0.8666667;
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override public void onPageSelected(int position) {
                    if (getAdapter() == pageAdapter) {
                        for (int i = 0, n = getChildCount(); i < n; i++) {
                            setEnabledRecursively(getChildAt(i), i == position);
                        }
                    }
                }
                // Only leaf views are enabled or disabled; the ViewGroups themselves keep their
                // own enabled state.
                private void setEnabledRecursively(View child, boolean enable) {
                    if (child instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) child;
                        for (int i = 0, n = group.getChildCount(); i < n; i++) {
                            setEnabledRecursively(group.getChildAt(i), enable);
                        }
                    } else {
                        child.setEnabled(enable);
                    }
                }
            };
}
