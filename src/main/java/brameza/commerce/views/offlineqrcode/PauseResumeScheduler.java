/*
 * Wraps each fixed-rate task in a check of a paused flag, so ticks that fall in a pause run
 * nothing while the schedule keeps its timing.
 */
package brameza.commerce.views.offlineqrcode;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 可暂停的定时调度器：暂停期间到期的任务跳过执行，恢复后按原周期继续。
 */
public class PauseResumeScheduler extends ScheduledThreadPoolExecutor {
    /**
     * Declared volatile so pause and resume calls from another thread are seen by the pool threads
     * at their next tick.
     */
    private volatile boolean paused;

    public PauseResumeScheduler(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Only scheduleAtFixedRate is wrapped; schedule and scheduleWithFixedDelay are not
        // overridden and ignore the flag.
        return super.scheduleAtFixedRate(() -> {
            if (!paused) {
                command.run();
            }
        }, initialDelay, period, unit);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
