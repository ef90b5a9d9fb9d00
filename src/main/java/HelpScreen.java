/*
 * Shows a scrollable help page built from a bundled text resource. loadText reads the resource
 * once, word-wraps it to the screen width with the label font and computes the text area. drawPage
 * paints the title, the visible slice of lines, a scroll bar and the footer hint. render polls
 * KeyState and either scrolls one line and repaints, or on fire sets Resources.screenState to 6
 * and repaints the current slide. All state is static and shared, and loadText must run before
 * drawPage or render because both read lines and the metrics it sets.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class HelpScreen {
    private static int lineSpacing;
    private static int viewBottom;
    /**
     * Top of the text area: one font height for the title plus 5 pixels, which leaves room for the
     * separator lines at viewTop - 2 and viewTop - 1.
     */
    private static int viewTop;
    /**
     * Whole lines that fit in the text area; with font height 12 and screen height 208, (196 - 17)
     * / 15 gives 11.
     */
    private static int linesPerPage;
    private static long scratch;
    private static int lastShownLine;
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Wrapped text, null until the first loadText; once built it is kept, so later loads only
     * reset the scroll position.
     */
    private static String[] lines;
    /**
     * Index of the topmost visible line; render keeps it between 0 and lines.length -
     * linesPerPage, and at 0 when all lines fit on one page.
     */
    private static int firstLine;

    static {
    	// Screen size is read once, when the class is first used, so SlideShow.resources must
    	// already be set by then.
    	HelpScreen.screenHeight = SlideShow.resources.getHeight();
        HelpScreen.screenWidth = SlideShow.resources.getWidth();
    }

    public static void drawPage(Graphics g) {
        int y;
        int thumbOffset;
        g.setColor(0);
        g.fillRect(0, 0, HelpScreen.screenWidth, HelpScreen.screenHeight);
        Font textFont = Resources.labelFont;
        Font titleFont = Resources.labelFont;
        
      
        g.setColor(0x334127);
        g.drawLine(0, HelpScreen.viewTop - 2, HelpScreen.screenWidth, HelpScreen.viewTop - 2);
        g.setColor(0xD4CFA2);
        g.drawLine(0, HelpScreen.viewTop - 1, HelpScreen.screenWidth, HelpScreen.viewTop - 1);
        g.setFont(titleFont);
        g.setColor(0xFFFFFF);
        g.drawString("Помощь", HelpScreen.screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        g.setFont(textFont);
        y = HelpScreen.viewTop;
        int line = HelpScreen.firstLine;
        // Stops after linesPerPage lines, at the end of the text, or when y reaches viewBottom;
        // the y test is a second bound on the same area.
        while(line - HelpScreen.firstLine < HelpScreen.linesPerPage && (line < HelpScreen.lines.length)) {
            if(y < HelpScreen.viewBottom) {
            	HelpScreen.lastShownLine = line;
                g.drawString(HelpScreen.lines[line], 2, y, Graphics.TOP | Graphics.LEFT);
            }
            else {
                break;
            }

            y += HelpScreen.lineSpacing;
            ++line;
        }

        // Scroll bar
        if(HelpScreen.lines.length > HelpScreen.linesPerPage) {
            int trackHeight = HelpScreen.viewBottom - HelpScreen.viewTop;
            // Thumb length is the visible share of the track: 11 of 44 lines on a 179-pixel track
            // gives 11 * 179 / 44 = 44 pixels.
            int thumbHeight = HelpScreen.linesPerPage * trackHeight / HelpScreen.lines.length;
            // Maps firstLine from 0..lines.length - linesPerPage onto 0..trackHeight -
            // thumbHeight, so the thumb touches the bottom on the last page; in the example,
            // firstLine 33 gives 33 * 135 / 33 = 135. The enclosing test keeps the divisor above
            // zero.
            thumbOffset = (HelpScreen.firstLine * (trackHeight - thumbHeight)) / (HelpScreen.lines.length - HelpScreen.linesPerPage);
            g.setColor(0x41562F);
            g.fillRect(HelpScreen.screenWidth - 5, HelpScreen.viewTop, 5, trackHeight);
            g.setColor(0x6E8160);
            g.drawLine(HelpScreen.screenWidth - 3, HelpScreen.viewTop, HelpScreen.screenWidth - 3, HelpScreen.viewBottom);
            g.setColor(0xFFF000);
            g.fillRect(HelpScreen.screenWidth - 5, thumbOffset + HelpScreen.viewTop, 4, thumbHeight);
            g.drawRect(HelpScreen.screenWidth - 5, thumbOffset + HelpScreen.viewTop, 4, thumbHeight - 1);
            g.setClip(HelpScreen.screenWidth - 4, thumbOffset + HelpScreen.viewTop + 1, 4, thumbHeight - 1);
            g.drawRect(HelpScreen.screenWidth - 5, thumbOffset + HelpScreen.viewTop, 4, thumbHeight - 1);
            g.setClip(0, 0, HelpScreen.screenWidth, HelpScreen.screenHeight);
        }

        g.setColor(0x334127);
        g.drawLine(0, HelpScreen.viewBottom - 2, HelpScreen.screenWidth, HelpScreen.viewBottom - 2);
        g.setColor(0xD4CFA2);
        g.drawLine(0, HelpScreen.viewBottom - 1, HelpScreen.screenWidth, HelpScreen.viewBottom - 1);
        g.setFont(titleFont);
        g.setColor(0xFFFFFF);
        g.drawString("<5> - Выход", HelpScreen.screenWidth >> 1, HelpScreen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Always resets the scroll to the top, but reads and wraps the text only while lines is still
     * null; the text-area metrics are computed in that same one-time pass.
     */
    public static void loadText() {
        HelpScreen.firstLine = 0;
        if(HelpScreen.lines != null) {
            return;
        }

        String text = "";
        StringBuffer buffer = new StringBuffer();
        // Each string is read with readUTF, so the resource must hold a two-byte length followed
        // by modified UTF-8 per string; each string then gets a newline and becomes one paragraph.
        DataInputStream in = new DataInputStream(SlideShow.instance.getClass().getResourceAsStream("/data/system/text.txt"));
        try {
            // readUTF throws at end of stream rather than returning null, so the loop always ends
            // through the catch; the finally closes the stream.
            while((text = in.readUTF()) != null) {
                buffer.append(text);
                buffer.append('\n');
            }
        }
        catch(Exception ignored) {
        }
        finally {
            try {
                in.close();
            }
            catch(Exception ignored) {
            }
        }
        text = buffer.toString();
        HelpScreen.viewBottom = HelpScreen.screenHeight - Resources.labelFont.getHeight();
        HelpScreen.viewTop = Resources.labelFont.getHeight() + 5;
        HelpScreen.lineSpacing = Resources.labelFont.getHeight() + 3;
        HelpScreen.linesPerPage = (HelpScreen.viewBottom - HelpScreen.viewTop) / HelpScreen.lineSpacing;
        HelpScreen.firstLine = 0;
        Vector wrapped = new Vector();
        int maxWidth = HelpScreen.screenWidth - 9;
        int lineStart = 0;
        int lastSpace = 0;
        int maxChars = maxWidth / ((Resources.labelFont.charWidth('A')));
        int textLength = text.length();
        // Word-wrap the text into lines that fit the screen width
        for(int pos = 0; pos <= textLength; pos++) {
            if(pos == textLength || text.charAt(pos) == '\n' || text.charAt(pos) == ' ') {
                if((pos - lineStart) > maxChars && (Resources.labelFont.stringWidth(text.substring(lineStart, pos)) > maxWidth)) {
                    // Breaks at the last space seen when it lies beyond lineStart + 1, dropping
                    // the space; otherwise the segment is cut hard after maxChars characters.
                    if(lineStart < lastSpace - 1) {
                        wrapped.addElement(text.substring(lineStart, lastSpace));
                        lineStart = lastSpace + 1;
                    }
                    else {
                        wrapped.addElement(text.substring(lineStart, lineStart + maxChars));
                        lineStart += maxChars;
                    }

                    // Rescans from the start of the new line, and continue then advances pos past
                    // it. With room for 6 characters, in "aaa bbb ccc" the space at index 7 emits
                    // "aaa", the end of text emits "bbb", and the next pass emits "ccc".
                    pos = lineStart;
                    continue;
                }
            }

            // A newline or the end of text closes the current line; an empty one becomes "" so
            // blank paragraphs keep their height. Because every paragraph ends with a newline, the
            // end of text always adds one trailing empty line, and an empty text yields just that
            // one empty line.
            if(pos == textLength || text.charAt(pos) == '\n') {
                if(lineStart != pos) {
                    wrapped.addElement(text.substring(lineStart, pos));
                }
                else {
                    wrapped.addElement("");
                }

                lineStart = pos + 1;
            }
            else if((pos != textLength) && (text.charAt(pos) == ' ')) {
                lastSpace = pos;
            }
        }

        int count = wrapped.size();
        HelpScreen.lines = new String[count];
        int index = 0;
        while(index < count) {
        	HelpScreen.lines[index] = ((String)wrapped.elementAt(index));
            ++index;
        }
    }

    /**
     * Acts on at most one key flag per call, checking fire, then down, then up, and clears the
     * flag it used so each press moves one step. With no flag set, nothing is drawn.
     */
    public static void render(Graphics g) {
      if (KeyState.keyFire) {
          Resources.screenState = 6;
          SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
          Resources.drawMenuBar(g);
          KeyState.keyFire = false;
        return;
      }
      else if (KeyState.keyDown) {  
	        if((HelpScreen.firstLine + HelpScreen.linesPerPage) >= HelpScreen.lines.length) {
	        }
	        else {
	            ++HelpScreen.firstLine;
	        }
	
	        KeyState.keyDown = false;
	        HelpScreen.drawPage(g);
      }
	    else if (KeyState.keyUp) {
	        if(HelpScreen.firstLine > 0) {
	            --HelpScreen.firstLine;
	        }
	
	        KeyState.keyUp = false;
	        HelpScreen.drawPage(g);
	    }
      
    }
}
