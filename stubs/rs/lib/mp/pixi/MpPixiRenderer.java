package rs.lib.mp.pixi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the GL renderer: draws nothing. It owns the stage, the ticker and the surface (a plain
 * View that gives the stage its size and touches), and runs the frame loop on the main looper: each
 * frame (about 60 a second) ticks the ticker, then gives the stage its layout pass.
 */
public class MpPixiRenderer {
    public static final long FRAME_MS = 16;

    public final Stage stage;
    public final Ticker ticker = new Ticker();
    public final RendererView view;
    private final AnimationController animationController = new AnimationController(ticker);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            ticker.tick(SystemClock.uptimeMillis());
            stage.validate();
            if (running) handler.postDelayed(this, FRAME_MS);
        }
    };

    public MpPixiRenderer(Context context) {
        stage = new Stage(context.getResources().getDisplayMetrics().density);
        view = new RendererView(context, stage);
    }

    public AnimationController getAnimationController() { return animationController; }

    public void start() {
        if (running) return;
        running = true;
        handler.post(frame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(frame);
    }
}
