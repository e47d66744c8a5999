package com.scwang.smartrefresh.layout.c;

/**
 * Stand-in for the pull-to-refresh library's second listener type (shrunk name), a c.
 */
public interface c_2 extends c {
}
