// Stand-in for androidx.recyclerview.widget.RecyclerView: a scrolling list that asks its Adapter for view
// holders, binds them and shows their item views in a vertical or horizontal scroll view (rows of spanCount
// cells for a GridLayoutManager). When the adapter reports a change the existing holders are bound again, or
// the list is rebuilt when the number of items changed. Holders are not recycled.
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    public abstract static class Adapter<VH extends ViewHolder> {

        /** The adapter's observable; notifyChanged() makes the attached RecyclerView bind its items again. */
        public final DataSetObservable dataSetNotifier = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final void notifyDataSetChanged() {
            dataSetNotifier.notifyChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Returns the same bound position as getLayoutPosition; in the library the two can differ
         * while adapter updates wait for layout.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        abstract boolean isHorizontal();

        abstract boolean isReversed();

        int getSpans() {
            return 1;
        }

        RecyclerView mRecyclerView;
        int mPendingScrollPosition = NO_POSITION;

        public void scrollToPosition(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position);
            } else {
                mPendingScrollPosition = position;
            }
        }

        void requestRebuild() {
            if (mRecyclerView != null) {
                mRecyclerView.rebuild();
            }
        }
    }

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private boolean mHasFixedSize;
    private ViewGroup mScroller;
    private LinearLayout mContent;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.dataSetNotifier.unregisterObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.dataSetNotifier.registerObserver(mObserver);
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Stored but read nowhere in this stub; the library uses it to skip a relayout when
        // adapter changes cannot alter the view's size.
        mHasFixedSize = hasFixedSize;
    }

    public String exceptionLabel() {
        return " " + super.toString() + ", adapter:" + mAdapter + ", layout:" + mLayout + ", context:" + getContext();
    }

    private void dataChanged() {
        if (mAdapter == null || mLayout == null || mContent == null || mHolders.size() != mAdapter.getItemCount()) {
            rebuild();
            return;
        }
        for (int pos = 0; pos < mHolders.size(); pos++) {
            ViewHolder holder = mHolders.get(pos);
            if (holder.mItemViewType != mAdapter.getItemViewType(pos)) {
                rebuild();
                return;
            }
        }
        for (int pos = 0; pos < mHolders.size(); pos++) {
            // Rebinds every item, off-screen ones included, since all holders stay alive; the
            // library binds only the holders it lays out.
            mAdapter.onBindViewHolder(mHolders.get(pos), pos);
        }
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        mHolders.clear();
        mScroller = null;
        mContent = null;
        if (mAdapter == null || mLayout == null) {
            return;
        }
        Context context = getContext();
        boolean horizontal = mLayout.isHorizontal();
        mScroller = horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mScroller.addView(mContent, new ViewGroup.LayoutParams(
                horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
        addView(mScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int spans = Math.max(1, mLayout.getSpans());
        int count = mAdapter.getItemCount();
        LinearLayout line = null;
        for (int pos = 0; pos < count; pos++) {
            ViewGroup parent = mContent;
            if (spans > 1) {
                if (pos % spans == 0) {
                    line = new LinearLayout(context);
                    line.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    line.setWeightSum(spans);
                    mContent.addView(line, mLayout.isReversed() ? 0 : mContent.getChildCount(), new LinearLayout.LayoutParams(
                            horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                            horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
                }
                parent = line;
            }
            int type = mAdapter.getItemViewType(pos);
            ViewHolder holder = mAdapter.onCreateViewHolder(parent, type);
            holder.mItemViewType = type;
            holder.mPosition = pos;
            mAdapter.onBindViewHolder(holder, pos);
            mHolders.add(holder);
            View itemView = holder.itemView;
            ViewParent oldParent = itemView.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(itemView);
            }
            int index = mLayout.isReversed() && spans == 1 ? 0 : parent.getChildCount();
            if (spans > 1) {
                LinearLayout.LayoutParams lp = horizontal
                        ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f)
                        : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                parent.addView(itemView, index, lp);
            } else if (itemView.getLayoutParams() != null) {
                parent.addView(itemView, index);
            } else {
                parent.addView(itemView, index, new LinearLayout.LayoutParams(
                        horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                        horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
            }
        }
        if (mLayout.mPendingScrollPosition != NO_POSITION) {
            scrollToPosition(mLayout.mPendingScrollPosition);
        }
    }

    public void scrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.mPendingScrollPosition = position;
        }
        if (mScroller == null || position < 0 || position >= mHolders.size()) {
            return;
        }
        final View target = mHolders.get(position).itemView;
        final ViewGroup scroller = mScroller;
        if (mLayout != null) {
            mLayout.mPendingScrollPosition = NO_POSITION;
        }
        scroller.post(new Runnable() {
            @Override
            public void run() {
                View v = target;
                int x = 0;
                int y = 0;
                while (v != null && v != scroller) {
                    x += v.getLeft();
                    y += v.getTop();
                    ViewParent p = v.getParent();
                    v = p instanceof View ? (View) p : null;
                }
                scroller.scrollTo(x, y);
            }
        });
    }
}
