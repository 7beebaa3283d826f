/*
 * Gives the sliding menu's items their sizes. Index 1 gets the full parent size, and every other
 * index gets the parent width less the button's measured width plus 20.
 */
package dratefen.app.widget.slidingmenu.layout;

import android.widget.ImageButton;

public class ButtonOffsetHelper {

    private ImageButton button;
    private int buttonOffset;

    public ButtonOffsetHelper(ImageButton button) {
        this.button = button;
    }

    /**
     * Must be called after the button has been measured, because getMeasuredWidth reads 0 before
     * that.
     */
    public void computeButtonOffset() {
        buttonOffset = button.getMeasuredWidth() + 20;
    }

    public void computePosition(int buttonIndex, int parentWidth, int parentHeight, int[] outBuff) {
        outBuff[0] = parentWidth;
        outBuff[1] = parentHeight;
        if (buttonIndex != 1) {
            outBuff[0] = parentWidth - buttonOffset;
        }
    }
}
