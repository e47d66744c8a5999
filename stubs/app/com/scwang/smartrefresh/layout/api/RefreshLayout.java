package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the pull-to-refresh library's refresh layout type.
 */
public interface RefreshLayout {
}
