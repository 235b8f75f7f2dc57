/*
 * Stands in for baoyz's SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves.
 * Written from the app's calls: a ListView whose rows slide left under a horizontal swipe to show
 * the buttons the menu creator made; a tap on a button reports row position and button index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView with a swipe menu behind each row. {@link #setAdapter} wraps the given adapter so that
 * each row view sits in a {@link SwipeRow} with the menu to its right; a swipe to the left scrolls
 * the row to show the menu, and a row opened more than halfway stays open.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Told when a menu button is tapped.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter
         * @param menu     the row's menu
         * @param index    index of the tapped button in the menu
         * @return true to leave the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScroll;
    /** Row under the finger since the last ACTION_DOWN. */
    private SwipeRow mTouchRow;
    /** Row whose menu is open, if any. */
    private SwipeRow mOpenRow;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || startsSwipe(ev)) {
                    mTouchRow.scrollMenu((int) (mDownScroll + mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    if (mTouchRow.isMostlyOpen()) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.close();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Remembers the touched row and closes a menu open on another row. */
    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.close();
            mOpenRow = null;
        }
        mDownScroll = mTouchRow != null ? mTouchRow.getScrollX() : 0;
    }

    /**
     * True once the finger has moved further sideways than the touch slop and than it moved
     * vertically, over a row that has a menu. The list's own press and scroll handling is then
     * cancelled.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        if (mTouchRow == null || !mTouchRow.hasMenu()) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    /** Reports a tap on a menu button and closes the menu unless the listener keeps it open. */
    private void onMenuButtonClick(SwipeRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.close();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /**
     * One list row: the adapter's view at full width with the menu buttons laid out to its right,
     * shown by scrolling this view to the left.
     */
    private class SwipeRow extends ViewGroup {

        private View content;
        private final LinearLayout menuView;
        private SwipeMenu menu;
        private SwipeMenuCreator menuCreator;
        private int position;

        SwipeRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
        }

        void setContent(View newContent) {
            removeView(content);
            content = newContent;
            addView(content, 0);
        }

        /** Builds the buttons from the creator, again only when the creator changed. */
        void bindMenu(SwipeMenuCreator creator) {
            if (menu != null && menuCreator == creator) {
                return;
            }
            menuCreator = creator;
            menu = new SwipeMenu();
            if (creator != null) {
                creator.create(menu);
            }
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(createButton(menu.getMenuItems().get(i), i));
            }
        }

        private TextView createButton(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(SwipeRow.this, index);
                }
            });
            return button;
        }

        private int menuWidth() {
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        boolean hasMenu() {
            return menuWidth() > 0;
        }

        /** Scrolls so that {@code x} pixels of the menu show, kept within the menu's width. */
        void scrollMenu(int x) {
            scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
        }

        boolean isMostlyOpen() {
            return getScrollX() * 2 > menuWidth();
        }

        void open() {
            scrollTo(menuWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int contentHeight = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, contentHeight));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Wraps the app's adapter: same items, each row view placed in a {@link SwipeRow}.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                View content = mAdapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
                // A recycled row shows another item: its menu starts closed.
                row.close();
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            } else {
                row = new SwipeRow(parent.getContext(), mAdapter.getView(position, null, parent));
            }
            row.bindMenu(mMenuCreator);
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
