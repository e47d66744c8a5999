package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for the pull-to-refresh library's refresh listener (shrunk name): a_(layout) is called
 * when a refresh starts.
 */
public interface c {
    void a_(j refreshLayout);
}
