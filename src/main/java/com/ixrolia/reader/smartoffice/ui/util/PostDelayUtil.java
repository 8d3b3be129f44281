/*
 * Closes an activity after a delay, optionally showing an error toast first. The delay is posted
 * on the given root view's message queue, so that view must be attached and alive for the finish
 * to run.
 */
package com.ixrolia.reader.smartoffice.ui.util;

import android.app.Activity;
import android.view.View;

import com.ixrolia.reader.smartoffice.utils.ToastFactory;

/**
 * 공통 사용 메소드(Universal Function)를 두는 클래스
 */
public class PostDelayUtil {
    /**
     * 에러를 팝업해서 보여주고 2초 후에 종료
     */
    public static void showErrorAndFinish(
            final View rootView,
            final Activity activity,
            final int msgResource
    ) {
        // The default delay is 2000 ms.
        showErrorAndFinish(rootView, activity, msgResource, 2000);
    }

    public static void showErrorAndFinish(
            final View rootView,
            final Activity activity,
            final int msgResource,
            final int delay
    ) {
        // A null view or activity skips both the toast and the finish.
        if (rootView == null || activity == null) {
            return;
        }
        // send error
        ToastFactory.error(rootView.getContext(), msgResource);
        // The toast is raised first, so it stays visible while the activity is still on screen
        // during the delay.
        finish(rootView, activity, delay);
    }

    public static void finish(final View rootView,
                              final Activity activity,
                              int delay) {
        if (rootView == null || activity == null) {
            return;
        }
        // Only negative delays are replaced, with 1000 ms; zero passes through and finishes on the
        // next loop pass.
        if (delay < 0) {
            delay = 1000;
        }

        // The callback runs on the view's UI thread, and any exception from finish is swallowed.
        rootView.postDelayed(() -> {
            try {
                activity.finish();
            } catch (Exception e) {
                // empty
            }
        }, delay);
    }
}
