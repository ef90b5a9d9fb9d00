/*
 * Canvas base that paints through drawContent; refresh requests a repaint and waits until it has
 * been painted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScreenCanvas extends Canvas {
    public void paint(Graphics g) {
        this.drawContent(g);
    }

    public abstract void drawContent(Graphics g);
    
    public final void refresh() {
        this.repaint();
        this.serviceRepaints();
    }
}
