/*
 * Backs a RecyclerView list of Task.Mission entries, with an optional trailing footer row. The
 * adapter keeps the caller's list, which updateMissions replaces and appendMissions extends, each
 * followed by a full refresh. onCreateViewHolder inflates either a mission row (using a separate
 * layout on API 21 and later) or a footer. onBindViewHolder fills a mission row with reward
 * amounts, an available/total count, the days left, and a placeholder image that is swapped for
 * one loaded by AsyncImageLoader. A row click is traced back to its position through a tag written
 * during binding, then passed to the registered OnItemClickListener.
 */
package com.elnenor.missionhall.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.mission_hall.Task;
import com.elnenor.missionhall.utils.AsyncImageLoader;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.refresh.JaneRecycleAdapter;
import com.elnenor.missionhall.views.MyParallaxView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionRecyclerAdapter extends JaneRecycleAdapter implements View.OnClickListener {
    private static final String logTag = MissionRecyclerAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in when it was non-null, so updateMissions
     * and appendMissions also change the caller's list.
     */
    private List<Task.Mission> missions;
    /**
     * Holds each mission row root made by createItemViewHolder, in creation order. Footer views
     * are left out, and no code here removes entries.
     */
    private List<View> createdViews;
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    /**
     * When true, getItemCount adds one row after the missions and getItemViewType gives that row
     * type 101.
     */
    private boolean hasFooter;
    public MissionRecyclerAdapter(Context context, List<Task.Mission> missions) {
        if (missions == null) {
            this.missions = new ArrayList<Task.Mission>();
        } else {
            this.missions = missions;
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.createdViews = new ArrayList<View>();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void updateMissions(List<Task.Mission> missions) {
        if (missions != null) {
            // The list is copied before clear() so that passing this adapter's own list object
            // does not empty it before addAll runs.
            List<Task.Mission> newMissions = new ArrayList<Task.Mission>(missions);
            this.missions.clear();
            this.missions.addAll(newMissions);
            this.notifyDataSetChanged();
            Logger.debug(logTag, "upData: ");
        }
    }

    public void appendMissions(List<Task.Mission> missions) {
        if (missions != null) {
            this.missions.addAll(missions);
            this.notifyDataSetChanged();
        }
    }

    public List<View> getCreatedViews() {
        return this.createdViews;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 100://任务条目
                if (Build.VERSION.SDK_INT < 21) {
                    view = inflater.inflate(R.layout.item_recycler_fragment_mission, parent, false);
                } else {
                    view = inflater.inflate(R.layout.item_recycler_fragment_mission_v21, parent, false);
                }
                // The adapter itself handles every row click; onClick recovers the position from a
                // tag set in bindItem.
                view.setOnClickListener(this);
                break;
            case 101://底部
                view = inflater.inflate(R.layout.item_foot, parent, false);
                view.setClickable(false);
                break;
        }
        if (viewType != 101)
            createdViews.add(view);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // With hasFooter true and 5 missions, getItemCount is 6, so position 5 is the footer (101)
        // and positions 0 to 4 are mission rows (100).
        return hasFooter == true && (position + 1) == getItemCount() ? 101 : 100;
    }

    public void bindItem(ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 100:
                // Margins are set on every bind because holders are reused. The first row gets
                // only a top margin, and later rows get a zero top margin and a bottom margin, so
                // a recycled view does not keep the spacing of its previous position.
                if (position == 0) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.y18);
                    holder.itemView.setLayoutParams(layoutParams);
                } else {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.y18);
                    holder.itemView.setLayoutParams(layoutParams);
                }
                final MyParallaxView parallax = (MyParallaxView) holder.findCachedView(R.id.iv_item_recycler_fragment);
                // The picture URL is stored under the view id as a key so the image callback can
                // tell whether this view has since been rebound to another mission. The plain tag
                // holds the position that onClick reads back.
                parallax.setTag(R.id.iv_item_recycler_fragment, missions.get(position).getPic());
                parallax.setTag(position);
                TextView tv_task_item = (TextView) holder.findCachedView(R.id.tv_task_item);
                final RelativeLayout relative_mission = (RelativeLayout) holder.findCachedView(R.id.relative_item_mission);//容器
                TextView tv_remain_item = (TextView) holder.findCachedView(R.id.tv_remain_item); //任务剩余天数
                TextView tv_remain_left = (TextView) holder.findCachedView(R.id.tv_remain_left); //天
                TextView tv_remain_right = (TextView) holder.findCachedView(R.id.tv_remain_right); //天
                LinearLayout mission_integration_linear = (LinearLayout) holder.findCachedView(R.id.mission_integration_linear);//积分的容器
                // Both reward boxes start hidden. Only an award rule of type 2 or 3 with a
                // positive amount shows one, and when several rules share a type the last one
                // wins.
                mission_integration_linear.setVisibility(View.GONE);
                LinearLayout mission_cash_linear = (LinearLayout) holder.findCachedView(R.id.mission_cash_linear);//现金的容器
                mission_cash_linear.setVisibility(View.GONE);

                TextView tv_integration_item = (TextView) holder.findCachedView(R.id.tv_integration_item);//积分的显示
                TextView tv_cash_item = (TextView) holder.findCachedView(R.id.tv_cash_item);//现金的显示
                if (missions.get(position).getAwardRule() != null) {
                    List<Task.Mission.AwardRuleBean> awardRule = missions.get(position).getAwardRule();
                    Logger.debug(logTag, "onBindViewHolder: " + awardRule);
                    for (int i = 0; i < awardRule.size(); i++) {
                        switch (awardRule.get(i).getAwardType()) {
                            case 2://积分
                                if (awardRule.get(i).getAmount() > 0) {
                                    tv_integration_item.setText(String.valueOf(awardRule.get(i).getAmount()) + "分");
                                    mission_integration_linear.setVisibility(View.VISIBLE);
                                } else {
                                    mission_integration_linear.setVisibility(View.GONE);
                                }
                                break;
                            case 3://现金
                                if (awardRule.get(i).getAmount() > 0) {
                                    tv_cash_item.setText(String.valueOf(awardRule.get(i).getAmount()) + "元");
                                    mission_cash_linear.setVisibility(View.VISIBLE);
                                } else {
                                    mission_cash_linear.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }
                tv_task_item.setText(missions.get(position).getAvailableCount() + "/" + missions.get(position).getTotalSnapshot());
                Date data_time_now = new Date(System.currentTimeMillis());
                long remove_time = missions.get(position).getEndTime() - data_time_now.getTime();
                Logger.verbose(logTag, "onBindViewHolder: " + remove_time + "\t" + String.valueOf(remove_time / (3600 * 1000 * 24)) + "\t" + remove_time % (3600 * 1000 * 24) + "\t" + (3600 * 1000 * 24));
                // The first bind saves the view's original colours and typeface in its tag. Every
                // bind restores them before the not-started branch may restyle the view, so a
                // reused view does not keep the pink style.
                if (tv_remain_item.getTag() == null) {
                    tv_remain_item.setTag(new Object[]{tv_remain_item.getTextColors(), tv_remain_item.getTypeface()});
                }
                Object[] remainDefaults = (Object[]) tv_remain_item.getTag();
                tv_remain_left.setVisibility(View.VISIBLE);
                tv_remain_right.setVisibility(View.VISIBLE);
                tv_remain_item.setTextColor((ColorStateList) remainDefaults[0]);
                tv_remain_item.setTypeface((Typeface) remainDefaults[1]);
                // A mission that has not begun shows a label instead of a count and hides the day
                // units, whatever its end time.
                if (System.currentTimeMillis() < missions.get(position).getBeginTime()) {
                    tv_remain_left.setVisibility(View.GONE);
                    tv_remain_right.setVisibility(View.GONE);
                    tv_remain_item.setText("尚未开始");
                    tv_remain_item.setTextColor(Color.parseColor("#f5808e"));
                    tv_remain_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else if (remove_time > 0) {
                    // Days left round up. 1.5 days (129600000 ms) is 1 full day plus a remainder,
                    // so it shows 2, while exactly 2 days (172800000 ms) shows 2. At or past the
                    // end time the count is 0.
                    if (remove_time % (3600 * 1000 * 24) == 0) {
                        tv_remain_item.setText(String.valueOf(remove_time / (3600 * 1000 * 24)));
                    } else {
                        tv_remain_item.setText(String.valueOf(remove_time / (3600 * 1000 * 24) + 1));
                    }

                } else {
                    tv_remain_item.setText("0");
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd hh.mm");
                String time1 = simpleDateFormat.format(new Date());
                String time2 = simpleDateFormat.format(new Date(missions.get(position).getEndTime()));
                Logger.info(logTag, "onBindViewHolder: " + position + "\t" + time1 + "\t" + time2);
                // A bundled placeholder is shown first so a reused view never keeps the previous
                // mission's image while the real one loads.
                final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.stand_missionhall_pic);
                if (bitmap != null && !bitmap.isRecycled()) {
                    parallax.setBitmap(bitmap);
                }
                final String pic = missions.get(position).getPic();
                // A non-null return from loadImage is applied at once, and the callback covers a
                // later load. Both paths apply the bitmap only if the view's URL tag still matches
                // this mission's picture.
                final Bitmap image = AsyncImageLoader.getInstance(context).loadImage(pic, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (parallax.getTag(R.id.iv_item_recycler_fragment).equals(pic)) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                parallax.setBitmapForParallax(bitmap, position);
                                System.gc();
                                System.gc();
                            }
                        }
                    }
                });
                if (image != null && parallax.getTag(R.id.iv_item_recycler_fragment).equals(pic)) {
                    if (image != null && !image.isRecycled()) {
                        parallax.setBitmapForParallax(image, position);
                        System.gc();
                        System.gc();
                    }
                }
                break;
            case 101:
                LinearLayout footer_LinearLayout = (LinearLayout) holder.findCachedView(R.id.footer_LinearLayout);
                TextView textView_LoadMore = (TextView) holder.findCachedView(R.id.textView_LoadMore);


                break;

        }
    }

    @Override
    public int getItemCount() {
        Logger.debug(logTag, "getItemCount: " + missions.size());
        // The footer adds one to the count only when hasFooter is set.
        return missions == null ? 0 : hasFooter ? missions.size() + 1 : missions.size();
    }


    @Override
    public void onClick(View v) {
        ViewGroup relity = ((ViewGroup) v);
        // The position is read from the Integer tag on the clicked root's first child. Mission
        // layouts must therefore keep the view tagged in bindItem as that first child.
        ImageView iv_item_recycler_fragment = (ImageView) ((ViewGroup) v).getChildAt(0);
        Integer position = (Integer) iv_item_recycler_fragment.getTag();
        Logger.verbose(logTag, "onClick: " + missions.size() + "\t" + position);
        if (position >= 0)
            itemClickListener.onItemClick(position, missions.get(position), iv_item_recycler_fragment, relity);

    }


    /**
     * Caches findViewById results by id, so each id is searched for in the item view's tree at
     * most once per holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Map<Integer, View> viewCache;


        public ViewHolder(View itemView) {
            super(itemView);
            if (viewCache == null)
                viewCache = new HashMap<Integer, View>();
        }

        public View findCachedView(int id) {
            View view;
            if (viewCache.containsKey(id))
                view = viewCache.get(id);
            else {
                view = itemView.findViewById(id);
                // A null result is cached too, so a missing id is searched for only once and keeps
                // returning null.
                viewCache.put(id, view);
            }
            return view;

        }
    }


    /**
     * Receives the row position, its mission, the row's first-child image view and the row root.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Task.Mission mission, ImageView imageView, View parent);

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        System.gc();
    }
}
