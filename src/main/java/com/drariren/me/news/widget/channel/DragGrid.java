/*
 * Reorders channels by touch. A long press calls startDrag, which copies the item's view into a
 * bitmap, records where it was grabbed and asks the adapter to blank that cell. While the bitmap
 * exists, onTouchEvent takes every event and moves the item through the adapter's list as the
 * finger crosses other cells, and dispatchDraw paints the copy under the finger. Lifting,
 * cancelling or leaving edit mode calls stopDrag, which drops the bitmap and shows the cell again.
 */
package com.drariren.me.news.widget.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 我的频道网格。编辑状态下长按一个非固定频道后可拖动排序，放在 ScrollView 中，高度随内容全部展开。
 */
public class DragGrid extends GridView {

    /**
     * Enables dragging; startDrag refuses to start while this is false.
     */
    private boolean aditAble = false;

    /** 最近一次按下的位置 */
    private int downX, downY;
    /** 拖动中的频道位置 */
    private int dragPosition = INVALID_POSITION;
    /** 跟随手指绘制的条目截图 */
    private Bitmap dragBitmap;
    private int dragOffsetX, dragOffsetY;
    private int dragX, dragY;
    private Paint dragPaint = new Paint();

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Partial alpha makes the dragged copy see-through over the cells below it.
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    public void setAditAble(boolean aditAble) {
        this.aditAble = aditAble;
        if (!aditAble && dragBitmap != null) {
            stopDrag();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height far larger than any screen lets the grid measure all its rows, so the
        // enclosing ScrollView scrolls it as one block.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private DragAdapter getDragAdapter() {
        return getAdapter() instanceof DragAdapter ? (DragAdapter) getAdapter() : null;
    }

    private boolean startDrag(View view, int position) {
        // Fixed channels cannot be picked up, and a view with no size is skipped because a bitmap
        // cannot be created with zero width or height.
        if (!aditAble || position < DragAdapter.FIXED_COUNT || getDragAdapter() == null
                || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // The long-click callback carries no coordinates, so the last ACTION_DOWN point serves as
        // the grab point; the offset keeps that point of the copy under the finger.
        dragOffsetX = downX - view.getLeft();
        dragOffsetY = downY - view.getTop();
        dragX = downX;
        dragY = downY;
        dragPosition = position;
        getDragAdapter().setHoldPosition(position);
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops an enclosing ScrollView from taking the move events as a scroll while the item
            // is dragged.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    private void stopDrag() {
        dragBitmap = null;
        dragPosition = INVALID_POSITION;
        if (getDragAdapter() != null) {
            getDragAdapter().setHoldPosition(INVALID_POSITION);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded for every press, before the drag check, because startDrag reads it later
            // from the long-press callback.
            downX = x;
            downY = y;
        }
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = x;
                dragY = y;
                // 经过其它非固定频道时，把拖动的频道移到那里
                int position = pointToPosition(x, y);
                // Gaps and fixed cells are ignored. After the move, the dragged item sits at the
                // new position, so both dragPosition and the blanked cell follow it there.
                if (position != INVALID_POSITION && position >= DragAdapter.FIXED_COUNT && position != dragPosition) {
                    getDragAdapter().exchange(dragPosition, position);
                    dragPosition = position;
                    getDragAdapter().setHoldPosition(position);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // While dragging, GridView's own handling is skipped entirely, so no scrolling or item
        // clicks happen.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the copy stays above every cell.
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragX - dragOffsetX, dragY - dragOffsetY, dragPaint);
        }
    }
}
