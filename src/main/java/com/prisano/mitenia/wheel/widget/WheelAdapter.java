package com.prisano.mitenia.wheel.widget;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter{
  
    /**
     * 获取每个轮回项的显示的内容
     * @param index 轮回项的索引位置
     * @return
     */
    public String getItem(int index);
  
    /**
     * 获取大轮回中轮回子项的个数
     * 
     * @return 轮回子项的个数
     */
    public int getItemsCount();
  
    /**
     * 获取文字内容的最大长度
     * 
     * @return 大长度
     */
    public int getMaximumLength();
  
}
