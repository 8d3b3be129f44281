// Small working replacement for hari.bounceview (not served here), written from this app's calls.
package hari.bounceview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Makes a view shrink a little while pressed and spring back when released. The touch is not
 * consumed, so the view's click listener still runs.
 */
public class BounceView {

    private static final float PUSH_SCALE = 0.85f;
    private static final long PUSH_DURATION = 100;
    private static final long POP_DURATION = 200;

    private float popOutScaleX;
    private float popOutScaleY;

    @SuppressLint("ClickableViewAccessibility")
    public static BounceView addAnimTo(View view) {
        final BounceView bounce = new BounceView();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().cancel();
                        v.animate().scaleX(PUSH_SCALE).scaleY(PUSH_SCALE)
                                .setDuration(PUSH_DURATION).setInterpolator(null).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        bounce.popOut(v);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        return bounce;
    }

    /**
     * How far past its normal size the view springs when released (0 = straight back to normal
     * size, 0.1 = ten percent past it before settling).
     */
    public BounceView setScaleForPopOutAnim(float scaleX, float scaleY) {
        this.popOutScaleX = scaleX;
        this.popOutScaleY = scaleY;
        return this;
    }

    private void popOut(final View v) {
        v.animate().cancel();
        if (popOutScaleX == 0f && popOutScaleY == 0f) {
            v.animate().scaleX(1f).scaleY(1f).setDuration(POP_DURATION).setInterpolator(null).start();
            return;
        }
        v.animate().scaleX(1f + popOutScaleX).scaleY(1f + popOutScaleY).setDuration(POP_DURATION / 2)
                .setInterpolator(null)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(POP_DURATION / 2).start();
                    }
                }).start();
    }
}
