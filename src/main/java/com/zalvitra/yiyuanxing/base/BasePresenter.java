/*
 * Lifecycle pair for presenters: start begins their work and stop ends it, as WebActivity does in
 * onCreate and onDestroy.
 */
package com.zalvitra.yiyuanxing.base;

public interface BasePresenter {
    void start();

    void stop();
}
