/*
 * Wraps a Weibo instance so each request runs on a fresh thread using that Weibo's access token,
 * handing the response string or a WeiboException to the caller's listener.
 */
package com.sina.weibo.net;

import android.content.Context;

import java.io.IOException;

/**
 * Runs a Weibo request on its own thread and reports the result through a RequestListener, on
 * that thread.
 */
public class AsyncWeiboRunner {

    public interface RequestListener {

        /**
         * 请求后，将结果返回。
         */
        void onComplete(String response);

        /**
         * 网络未通
         */
        void onIOException(IOException e);

        void onError(WeiboException e);
    }

    private Weibo mWeibo;

    public AsyncWeiboRunner(Weibo weibo) {
        mWeibo = weibo;
    }

    /**
     * Every call starts its own thread, with no queue or limit, so several calls run in parallel
     * and may complete in any order.
     */
    public void request(final Context context, final String url,
            final WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The access token is read inside the thread when the request starts, not when
                    // the runner is constructed.
                    String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }.start();
    }

}
