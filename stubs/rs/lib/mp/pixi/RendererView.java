package rs.lib.mp.pixi;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the GL surface: a plain View that draws nothing, sets the stage's size to its own and
 * passes each pointer's touches to the stage as RsMotionEvents (the gesture's first pointer is primary).
 */
public class RendererView extends View {
    private final Stage stage;
    private int primaryId = -1;

    public RendererView(Context context, Stage stage) {
        super(context);
        this.stage = stage;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        stage.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int masked = e.getActionMasked();
        if (masked == MotionEvent.ACTION_DOWN) primaryId = e.getPointerId(0);
        for (int i = 0; i < e.getPointerCount(); i++) {
            boolean own = i == e.getActionIndex();
            int action = masked == MotionEvent.ACTION_MOVE || masked == MotionEvent.ACTION_CANCEL ? masked
                    : !own ? -1
                    : masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_POINTER_DOWN ? RsMotionEvent.DOWN
                    : masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_POINTER_UP ? RsMotionEvent.UP : -1;
            if (action < 0) continue;
            int id = e.getPointerId(i);
            stage.dispatchMotion(new RsMotionEvent(action, e.getX(i), e.getY(i), id, id == primaryId, e.getEventTime()));
        }
        return true;
    }
}
