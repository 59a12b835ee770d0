package rs.lib.mp.pixi;

/**
 * A text: its size follows the text, measured with a fixed advance (0.55 of the font size a
 * character, 1.25 of it a line), since glyphs are the renderer's.
 */
public class TextField extends DisplayObject {
    private String text = "";
    private float fontSize = 16f;

    public String getText() { return text; }

    public void setFontSize(float value) { fontSize = value; }

    public void setText(String value) {
        if (text.equals(value)) return;
        text = value;
        // The limit -1 keeps trailing empty strings, so "a\n" measures as two lines.
        String[] lines = text.split("\n", -1);
        int longest = 0;
        for (String l : lines) longest = Math.max(longest, l.length());
        // For example, 10 characters at 16 px make 88 px wide, and each line adds 20 px.
        width = longest * fontSize * 0.55f;
        height = lines.length * fontSize * 1.25f;
        invalidate();
    }
}
