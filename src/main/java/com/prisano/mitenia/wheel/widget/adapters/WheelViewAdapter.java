package com.prisano.mitenia.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel; getItem is given a cached view to reuse when one exists, and
 * getEmptyItem supplies a view for positions that have no content.
 */
public interface WheelViewAdapter {
    /**
     * 获得轮回子项的个数
     * @return 轮回子项的个数  
     */
    public int getItemsCount();
  
    /**
     * 为用户获取视图
     * @param index 视图索引
     * @param cachedView 缓存的视图(如果存在的话)
     * @param parent 可以作为父类的轮回
     * @return 对应Item的视图对象
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
  
    /**
     * 获得没有对应内容的视图的引用
     * @param cachedView the old view
     * @param parent 可以作为父类的轮回
     * @return 空的引用视图
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
      
    /**
     * 注册数据触发监听器
     * @param observer <code>DataSetObserver</code>
     */
    public void registerDataSetObserver(DataSetObserver observer);
      
    /**
     * 注销掉数据触发观察
     * @param observer <code>DataSetObserver</code>
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
