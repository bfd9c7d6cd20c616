/*
 * Pages over a fixed list of views that are built in advance, using each view itself as the page
 * key that isViewFromObject compares.
 */
package bluetooth.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 设置页面的分页：每页一个已经加载好的 View
 */
public class MyPagerAdapter extends PagerAdapter {
    private final List<View> mViewList;

    public MyPagerAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is attached on demand and detached in destroyItem. A view cannot be added while
        // it still has a parent, so each view may appear in the list only once.
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }
}
