/*
 * A CountDownTimer whose tick and finish callbacks do nothing, plus a public paused flag that
 * starts true.
 */
package am.itsoft.youtomp3.common;

import android.os.CountDownTimer;

public class AppTimer extends CountDownTimer {

    public boolean paused = true;

    public AppTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
    }
}
