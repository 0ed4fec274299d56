/*
 * Single callback through which an implementer is told which BackHandledFragment is currently
 * selected.
 */
package com.prisano.mitenia.fragment;

/**
 * 设置当前展示的Fragment
 */
public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
