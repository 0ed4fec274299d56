package com.prisano.mitenia.wheel.widget;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called when a user clicks on a wheel item.
 */
public interface OnWheelClickedListener {
	/**
	 * 当子轮回点击的时候触发此函数
	 * @param wheel
	 * @param itemIndex
	 */
    void onItemClicked(WheelView wheel, int itemIndex);
}
