/*
 * A GridView that slides visible item views one slot forward or back after an item moves, then
 * binds its adapter again. Each animate method walks the visible children and aims each view at
 * the slot of the view handled just before it in the loop. It chains these moves so they run one
 * after another, and when the set ends it calls refreshAdapter so the grid lays the data out
 * again. refreshAdapter re-binds the adapter stored by setAdapter, so setAdapter must run before
 * any animation ends.
 */
package cn.garmevio.gridview.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.garmevio.gridview.AnimGridBaseAdapter;
import cn.garmevio.pageModelList.ImageAdapter;

import java.util.LinkedList;
import java.util.List;

public class AnimGridView extends GridView{
    private ImageAdapter adapter;
    private int columnCount = 2;
    /**
     * True when idle: each animation set clears it when it starts and sets it again when it ends.
     */
    private boolean animating = true;
    private int lastPosition = -1;
    private Handler handler = new Handler();
    /**
     * The item whose action buttons are showing, or null.
     */
    private View selThumbItem;

    public AnimGridView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // This check runs after super.setAdapter, and refreshAdapter passes through it again at
        // the end of every animation.
        if (!(adapter instanceof AnimGridBaseAdapter)) {
            throw new IllegalStateException(
                    "the adapter must be implements DragGridAdapter");
        }
        this.adapter = (ImageAdapter) adapter;
    }

    public View getSelThumbItem() {
        return selThumbItem;
    }

    public void setSelThumbItem(View item) {
        selThumbItem = item;
    }

    /**
     * 从前动画.
     * @param index
     */
    final void animateMovesBack(int index) {
        // Walks from the last visible position down to index + 1, so each item is aimed at the
        // slot of the next higher one and the tail shifts one slot toward the end. Example with
        // columnCount 2: position 3 is in the right column, so it slides left and down to position
        // 4's edges, or by one width and one height if 4 has no view. Position 2 then slides right
        // by 3's right edge minus its own.
        List<Animator> animators = new LinkedList<Animator>();
        View qViewItem = null;
        int last = getLastVisiblePosition();
        for (; last > index; last--) {
            // getChildAt takes an index relative to the first visible position and returns null
            // outside the visible range, which the null check skips.
            View viewItem = getChildAt(last - getFirstVisiblePosition());
            if (viewItem != null) {
                if (last != index) {
                    if ((last + 1) % columnCount == 0) {
                        int targetX = -viewItem.getWidth();
                        int targetY = viewItem.getHeight();
                        if (qViewItem != null) {
                            targetX = qViewItem.getLeft() - viewItem.getLeft();
                            targetY = qViewItem.getTop() - viewItem.getTop();
                        }
                        animators.add(createTranslateAnimator(viewItem, 0, targetX, 0, targetY));
                    } else {
                        int targetX = viewItem.getWidth();
                        if (qViewItem != null) {
                            targetX = qViewItem.getRight() - viewItem.getRight();
                        }
                        animators.add(createTranslateAnimator(viewItem, 0, targetX, 0, 0));
                    }
                }
                qViewItem = viewItem;
            }
        }

        AnimatorSet animSet = new AnimatorSet();
        if (animators.size() == 1) animSet.play(animators.get(0));
        // Each animator is chained before the next, so they play in sequence, highest position
        // first. A lone animator has no successor, so it is played on its own above.
        for (int j = 0; j < animators.size() - 1; j++) {
            AnimatorSet.Builder builder = animSet.play(animators.get(j));
            builder.before(animators.get(j + 1));
        }
        // AnimatorSet applies this duration and the interpolator to each child, so three
        // sequential moves take 900 ms in total.
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the idle flag and rebinds the adapter so the grid rebuilds its items
                // from the data after the slides.
                animating = true;
                refreshAdapter();
            }
        });
        animSet.start();
    }

    /**
     * 当移除一个item或者交换位置后，队item以后的节点做动画.
     * */
    final void animateMovesForward(int position) {
        // Walks from position up to the last adapter position. The view at position is not moved
        // but serves as the first neighbour, so each later item slides into the slot of the item
        // before it. Example with columnCount 2 and position 1: item 2 is in the left column, so
        // it moves up and right to item 1's top and right edge. Item 3 is in the right column and
        // moves left to item 2's left edge.
        List<Animator> animators = new LinkedList<Animator>();
        View qViewItem = null;
        int first = position;
        for (; first < getCount(); first++) {
            View viewItem = getChildAt(first - getFirstVisiblePosition());
            if (viewItem != null) {
                if (first != position) {
                    if ((first + 1) % columnCount == 0) {
                        int targetX = -viewItem.getWidth();
                        if (qViewItem != null) {
                            targetX = qViewItem.getLeft() - viewItem.getLeft();
                        }
                        animators.add(createTranslateAnimator(viewItem, 0, targetX, 0, 0));
                    } else {
                        int targetX = viewItem.getWidth();
                        if (qViewItem != null) {
                            targetX = qViewItem.getRight() - viewItem.getRight();
                        }
                        int targetY = -viewItem.getHeight();
                        if (qViewItem != null) {
                            targetY = qViewItem.getTop() - viewItem.getTop();
                        }
                        animators.add(createTranslateAnimator(viewItem, 0, targetX, 0, targetY));
                    }
                }

                qViewItem = viewItem;
            }
        }

        AnimatorSet animSet = new AnimatorSet();
        if (animators.size() == 1) animSet.play(animators.get(0));
        for (int j = 0; j < animators.size() - 1; j++) {
            AnimatorSet.Builder builder = animSet.play(animators.get(j));
            builder.before(animators.get(j + 1));
        }
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = true;
                refreshAdapter();
            }
        });
        animSet.start();
    }

    /**
     * 重新设置adapter.
     * */
    private void refreshAdapter() {
        // Passes the stored adapter through setAdapter again, then notifies it so the views are
        // rebound.
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private AnimatorSet createTranslateAnimator(View target, float startX, float endX, float startY,
                          float endY) {
        // Translation is an offset from the laid-out position, so a start of 0 means from where
        // the item currently sits.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", new float[] {startX, endX});
        ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", new float[] {startY, endY});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateX, translateY);
        return animatorSet;
    }
}
