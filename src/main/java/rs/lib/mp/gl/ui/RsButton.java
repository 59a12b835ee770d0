package rs.lib.mp.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.ColorRect;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.TextField;

/**
 * A button: a label centred within the padding, sized to it unless a size is set. A pointer that goes
 * down on it and up inside it fires onClick. initialize() adds its background skin, which shows while
 * the button is selected; apply() brings state and layout up to date at once.
 */
public class RsButton extends RsContainer {
    public final Signal<Event> onClick = new Signal<>();
    private final TextField label = new TextField();
    private ColorRect skin;
    private int style;
    private boolean selected;
    private float padding;

    public RsButton() {
        // The label goes in first; initialize later puts the skin at index 0 beneath it.
        addChild(label);
        setInteractive(true);
        onMotion.addListener(this::onButtonMotion);
    }

    private void onButtonMotion(RsMotionEvent e) {
        // The down is consumed so the stage does not handle it; the click itself waits for the up.
        if (e.isDown()) e.consumed = true;
        if (e.isUp()) {
            e.consumed = true;
            // An up outside the button is still consumed but fires no click.
            if (hitTest(e.getX(), e.getY())) onClick.dispatch(new Event("click"));
        }
    }

    public void initialize() {
        // Repeat calls return here, so the button only ever has one skin.
        if (skin != null) return;
        skin = new ColorRect();
        // A white skin; doLayout sets its alpha to 0.3 while selected and to 0 otherwise.
        skin.setColor(0xFFFFFF);
        addChildAt(skin, 0);
        invalidate();
    }

    public TextField getLabel() { return label; }

    public int getStyle() { return style; }

    public void setStyle(int value) {
        style = value;
        invalidate();
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean value) {
        selected = value;
        invalidate();
    }

    public void setPadding(float value) {
        padding = value;
        invalidate();
    }

    /** Lays the button out now; its parents are not asked for a layout. */
    public void apply() {
        // invalid is set directly, since invalidate would also mark the parents and returns early
        // when already invalid.
        invalid = true;
        validate();
    }

    @Override
    protected void doLayout() {
        // Only unset sides follow the label. Example: a 40 by 20 label with padding 8 gives 56 by
        // 36.
        if (!explicitWidth) width = label.getWidth() + 2 * padding;
        if (!explicitHeight) height = label.getHeight() + 2 * padding;
        // Centred in the final size, so with an explicit size the padding can differ from side to
        // side.
        label.setX((width - label.getWidth()) / 2f);
        label.setY((height - label.getHeight()) / 2f);
        if (skin != null) {
            skin.setSize(width, height);
            skin.setAlpha(selected ? 0.3f : 0f);
        }
    }
}
