package com.prisano.mitenia.wheel.widget;

/**
 * 监听轮回 的滚动状态 动画状态 包括动画开始 结束
 */
public interface OnWheelScrollListener {
    /**
     * 当轮回拖拽滚动时候触发此函数
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * 当轮回拖拽滚动结束时候触发此函数
     */
    void onScrollingFinished(WheelView wheel);
}
