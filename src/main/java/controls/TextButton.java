package controls;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.RsButton;
import rs.lib.mp.pixi.TextField;

/** A button with a text: its label is the text field, onAction its click, applySkin its initialize. */
public class TextButton extends RsButton {
    /**
     * The same signal object as onClick, so both names share listeners.
     */
    public final Signal<Event> onAction = onClick;

    public TextField getTextField() { return getLabel(); }

    public void applySkin() { initialize(); }
}
