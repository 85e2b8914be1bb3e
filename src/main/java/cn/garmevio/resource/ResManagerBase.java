/*
 * Base for managers that keep a list of ResBase items. init runs the four loading steps once and
 * in a fixed order (defaults, local resources, cached sort, remote sort), so each step can reorder
 * or replace what the step before built in the same list.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/******************************************************************
 * 资源管理器基类
 */
public abstract class ResManagerBase<T extends ResBase> {

    private static final String TAG = ResManagerBase.class.getName();
    protected Context context;
    /**
     * Created once in the constructor and never replaced: subclasses change it in place, and
     * getResList returns this live list, not a copy.
     */
    protected ArrayList<T> resList;

    /**
     * 是否初始化过
     */
    protected boolean initialized;

    /**
     * 是否正在初始化
     */
    protected boolean initializing;

    public ResManagerBase(Context context) {
        this.context = context;
        resList = new ArrayList<>();
    }

    /**
     * 初始化
     */
    public final void init() {
        if (initialized) {
            Log.i(getClass().getName(), getClass().getName() + " res has Init");
            return;
        }
        // Set before the steps run, so any later or re-entrant call returns at once; nothing
        // resets it.
        initialized = true;
        initializing = true;

        //加载默认资源列表
        loadDefaults();
        //加载本地资源列表
        loadLocalRes();
        //加载缓存的排序信息
        loadCachedSort();
        //从网络获取排序数据
        fetchRemoteSort();

        // fetchRemoteSort may start asynchronous work, so this flag turning false does not mean
        // remote data has arrived.
        initializing = false;
    }

    public ArrayList<T> getResList() {
        return resList;
    }

    /**
     * 加载默认资源列表
     */
    public abstract void loadDefaults();

    /**
     * 加载本地资源列表
     */
    public abstract void loadLocalRes();

    /**
     * 加载缓存的排序信息
     *
     * 加载上一次保存的排序数据;
     */
    public abstract void loadCachedSort();

    /**
     * 网络请求排序数据
     */
    public abstract void fetchRemoteSort();
}
