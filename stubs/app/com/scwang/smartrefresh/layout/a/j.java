package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for the pull-to-refresh library's refresh layout type (shrunk name).
 */
public interface j {
}
