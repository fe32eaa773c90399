/*
 * Provides a vertical RecyclerView driven by remote-control keys and hover, together with a base
 * adapter that item adapters extend. Touch drags are swallowed. Up and down key presses move focus
 * to the neighbouring item, or, when none is attached, scroll by one item height and let
 * onScrolled hand focus to the item that scrolls in. CustomAdapter inflates rows from the
 * subclass's layout and holder. On every bind it wires hover, focus and click listeners that turn
 * pointer and focus changes into the subclass's onItemFocus and onItemGetNormal calls with the
 * bound position.
 */
package demo.stbemu.portal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import demo.stbemu.portal.portalSetMagActivity;

import java.util.List;

public class RecyclerViewPortalMag extends RecyclerView {
    /**
     * Set when a key press starts a one-row scroll, so that focus follows that scroll once and not
     * on every frame of it.
     */
    private boolean isFocusStepPending = false;

    public RecyclerViewPortalMag(Context context) {
        super(context);
    }

    public RecyclerViewPortalMag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPortalMag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true for every move event keeps drags from scrolling the list; down, up and
        // other events still reach the children, so taps still work.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The step size is the height of the first attached child. With no child laid out there is
        // no focused child either, and the key goes to the default handling.
        View firstChild = getChildAt(0);
        int dy = firstChild != null ? firstChild.getHeight() : 0;
        View topFocus = null;
        View bottomFocus = null;
        View focus = getFocusedChild();

        if (focus != null) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    bottomFocus = FocusFinder.getInstance().findNextFocus(this, focus, FOCUS_DOWN);
                    // The key-up half of a press is consumed without acting, so each press moves
                    // focus or scrolls once, on key down.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    // When FocusFinder finds nothing focusable below among the attached rows,
                    // scrolling by one row height brings the next row into view for onScrolled to
                    // focus.
                    if (bottomFocus != null) {
                        bottomFocus.requestFocusFromTouch();
                        return true;
                    } else {
                        isFocusStepPending = true;
                        smoothScrollBy(0, dy);
                        return true;
                    }


                case KeyEvent.KEYCODE_DPAD_UP:
                    topFocus = FocusFinder.getInstance().findNextFocus(this, focus, FOCUS_UP);
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    if (topFocus != null) {

                        topFocus.requestFocusFromTouch();
                        return true;
                    } else {
                        isFocusStepPending = true;
                        smoothScrollBy(0, -dy);
                        return true;
                    }

            }
        }

        // Other keys, and up or down while no child has focus, fall through to RecyclerView's own
        // handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * During a scroll that a key press started, focus steps one item in the scroll direction, once,
     * as soon as that item is shown, so it follows the content.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        View focus = getFocusedChild();
        // The flag is cleared only once a neighbour is found, so the search repeats on each scroll
        // frame until the new row is attached. A positive dy means the content moved up, so focus
        // steps down.
        if (focus != null && isFocusStepPending) {
            if (dy > 0) {
                View viewDown = FocusFinder.getInstance().findNextFocus(this, focus, FOCUS_DOWN);
                if (viewDown != null) {
                    isFocusStepPending = false;
                    viewDown.requestFocusFromTouch();
                }
            } else {
                View viewUp = FocusFinder.getInstance()
                        .findNextFocus(this, focus, FOCUS_UP);
                if (viewUp != null) {
                    isFocusStepPending = false;
                    viewUp.requestFocusFromTouch();
                }
            }
        }

    }

    /**
     * Base adapter in which subclasses supply the layout, holder, row data, focus styling and
     * count, while binding here adds the shared listeners.
     */
    public static abstract class CustomAdapter<T> extends Adapter<RecyclerView.ViewHolder> {
        private OnItemClickListener mListener;

        private LayoutInflater mInflater;
        protected List<portalSetMagActivity.serverData> mData;
        protected Context mContext;

        /**
         * Click and long-click listeners are attached during binding only when this is set, so it
         * must be called before rows are bound for them to get it.
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mListener = listener;
        }

        public CustomAdapter(Context context, List<portalSetMagActivity.serverData> data) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mData = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = mInflater.inflate(onSetItemLayout(), viewGroup, false);

            return onSetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
            onSetItemData(viewHolder, i);
            // Rows must be focusable for the key navigation in RecyclerViewPortalMag and for the
            // focus listener below.
            viewHolder.itemView.setFocusable(true);
            viewHolder.itemView.setOnHoverListener((view, event) -> {
                switch (event.getAction()){
                    case MotionEvent.ACTION_HOVER_ENTER:
                        // The parent's screen x and width bound the hover. For example, with the
                        // parent at x 100 and width 800, a raw x of 950 is consumed without
                        // focusing. While the list is scrolling, the hover is ignored, so rows
                        // passing under the pointer don't take focus.
                        RecyclerView parent = (RecyclerView) viewHolder.itemView.getParent();
                        int[] myLocation = new int[2];
                        parent.getLocationOnScreen(myLocation);
                        int x = myLocation[0];
                        if (parent.getScrollState() == SCROLL_STATE_IDLE) {
                            if (event.getRawX() > parent.getWidth() + x || event.getRawX() < x) {
                                return true;
                            }
                        } else {
                            break;
                        }
                        // Focus is requested, and then focusStatus is also called directly, so the
                        // row gets its focused look even if it already had focus.
                        view.requestFocusFromTouch();
                        view.requestFocus();
                        focusStatus(view, i);
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        normalStatus(view, i);
                        break;

                }
                return false;

            });
            // The position captured here is the one from this bind; it is refreshed when the
            // holder is bound again.
            viewHolder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    focusStatus(view, i);
                } else {
                    normalStatus(view, i);
                }
            });
            if (mListener != null) {
                viewHolder.itemView.setOnClickListener(v -> mListener.onItemClick(v, i));
                viewHolder.itemView.setOnLongClickListener(v -> {
                    // Long clicks always report as handled, so a regular click does not also fire.
                    mListener.onItemLongClick(v, i);
                    return true;
                });
            }
        }

        private void focusStatus(View view, int i) {
            if (view == null) {
                return;
            }
            onItemFocus(view, i);
        }

        private void normalStatus(View view, int i) {
            if (view == null) {
                return;
            }
            onItemGetNormal(view, i);
        }


        @Override
        public int getItemCount() {
            // A null list reports zero rows without calling the subclass's getCount.
            if (mData != null) {
                return getCount();
            } else {
                return 0;
            }
        }

        protected abstract RecyclerView.ViewHolder onSetViewHolder(View view);

        protected abstract int onSetItemLayout();

        protected abstract void onSetItemData(RecyclerView.ViewHolder viewHolder, int i);

        protected abstract void onItemFocus(View view, int i);

        protected abstract void onItemGetNormal(View view, int i);

        protected abstract int getCount();


        public interface OnItemClickListener {


            void onItemClick(View view, int position);


            void onItemLongClick(View view, int position);
        }
    }

}
