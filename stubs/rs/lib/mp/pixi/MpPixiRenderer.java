package rs.lib.mp.pixi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the GL renderer: draws nothing. It owns the stage, the ticker and the surface (a plain
 * View that gives the stage its size and touches), and runs the frame loop on the main looper: each
 * frame (about 60 a second) ticks the ticker, then gives the stage its layout pass.
 * Each frame first runs the task queue (texture uploads) and ends with the render pass: every
 * visible RenderObject on the stage is initialised once, updated and rendered (nothing is drawn).
 */
public class MpPixiRenderer {
    public static final long FRAME_MS = 16;

    public final Stage stage;
    public final Ticker ticker = new Ticker();
    public final RendererView view;
    public final TextureCache textureCache = new TextureCache();
    public final ShaderCache shaderCache = new ShaderCache();
    public final TaskQueue taskQueue = new TaskQueue();
    private final AnimationController animationController = new AnimationController(ticker);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            taskQueue.flush();
            ticker.tick(SystemClock.uptimeMillis());
            stage.validate();
            render(stage);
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

    private void render(DisplayObject o) {
        if (!o.isVisible()) return;
        if (o instanceof RenderObject) {
            Point p0 = o.localToGlobal(new Point(0f, 0f), new Point());
            Point p1 = o.localToGlobal(new Point(1f, 1f), new Point());
            ((RenderObject) o).frame(new float[]{p1.x - p0.x, 0, 0, 0, 0, p1.y - p0.y, 0, 0, 0, 0, 1, 0, p0.x, p0.y, 0, 1});
        }
        if (o instanceof Container) {
            for (DisplayObject c : ((Container) o).getChildren().toArray(new DisplayObject[0])) render(c);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(frame);
    }
}
