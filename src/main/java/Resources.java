/*
 * Runs a picture slideshow on a MIDP canvas as a frame loop. The constructor starts a thread whose
 * run() loads settings and images, then refreshes the canvas repeatedly, and each frame drawState
 * acts on the static screenState. States move from two logo screens to a menu bar over picture 1,
 * and from there to a paused view, timed autoplay, a help screen or a six-cell slide menu. Slide
 * changes in states 3, 6 and 8 pass through states 9, 10 and 11, which run SlideTransition and
 * then jump to pendingState; states 12 and 13 animate the bar out and in the same way. Key and
 * pointer callbacks mostly set KeyState flags, which the next frame consumes and clears.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * drawContent sends each frame into drawState, and run() is the body of the loop thread; almost
 * all state lives in static fields shared with SlideShow, KeyState, SlideTransition and
 * HelpScreen.
 */
public class Resources extends ScreenCanvas implements Runnable
{	
	/**
	 * Holds -1 until the constructor sets 0. Many branches of drawState overwrite it within a
	 * frame, and the new value is handled on the next frame.
	 */
	public static int screenState = -1;
    public static Random random = new Random();
    /**
     * drawState switches on literal numbers rather than these constants, and several of the names
     * share a value; the cases it handles are 0 to 4 and 6 to 13.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOGO = 2;
    public static Image logoImage;
	public static final int STATE_GRID = 4;
    public static final int STATE_SLIDESHOW = 3;
    public static int slideDirection = 1;
    public static int shownSlide;
    public static final int STATE_MENU_ALT = 1;    
    /**
     * A 1-based picture number in 1..slideCount, matching the file names under /data/pictures.
     * Navigation wraps from slideCount to 1 and from 1 to slideCount.
     */
    public static int currentSlide = 0;
    public static final int STATE_PAUSE = 8;
    /**
     * Stays -1 until loadSettings, which sets it to 0 before reading, so a settings file that
     * cannot be read leaves 0.
     */
    public static int slideCount = -1;
    /**
     * The state-6 editor keeps this within 1..9 once it is in that range; 0 is handled as half a
     * second.
     */
    public static byte autoplaySeconds = 3;
    /**
     * Values 1 to 7 are the bar items from left to right. Values 11 and 12 are the two submenu
     * levels stacked above item 5.
     */
    public static int selectedMenuItem = 1;
    /**
     * True while item 12 is being edited: left and right then change autoplaySeconds, and down
     * ends the edit.
     */
    public static boolean isLocked = false;

    public static final int STATE_SPLASH = 1;
    /**
     * Start of the current autoplay interval. State 3 compares the clock against it on every
     * frame.
     */
    public static long slideStartTime = 0; 
    public static long lastTickTime = 0;
    public static long slideDelay;
    public static Thread loopThread;  
    public static boolean visibleFlag = true;
    /**
     * Set by sizeChanged and start(), and cleared after drawState consumes it at the top of the
     * next frame.
     */
    public static boolean needsRepaint;
    public static boolean keysEnabled = true;
    public static Image menuBackground;
    public static final int STATE_COLUMN = 2;
    public static final int STATE_LOAD_PICTURE = 9;
    public static final int STATE_SELECT_ALT = 7;
    /**
     * Cell of the 3-by-2 slide menu, numbered 1 to 6 row by row, so the default of 6 is the
     * bottom-right cell.
     */
    public static int selectedCell = 6;   
    /**
     * Position of the bar image while states 12 and 13 animate it; only slideY changes during the
     * animation.
     */
    public static int slideX;
    public static int slideY;

	public static final int STATE_SLIDE_BACK = 13;
	public static final int SCREEN_SUBMENU = 4;
    public static Image slideMenuImage; 
    public static Image subMenuImage;
    public static final int SCREEN_OPTIONS = 7;

    public static final int STATE_OPTIONS = 7;
  
    public static int startupStep = 2;

    public static final int STATE_PANEL = 4;
    public static int screenWidth;
    public static int screenHeight;
    public static final int STATE_CELL = 6;
    public static boolean pausedKey = false;

    public static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static boolean exitRequested = false;
	
    /**
     * The state that states 11, 12 and 13 hand over to when their work ends. It is set just before
     * entering 9, 12 or 13.
     */
    public static int pendingState = -1;
    public static boolean exitFlag = false;
    public static int pendingIndex = 0;

    public static Graphics sharedGraphics;

    public static boolean soundFlag = false;
    public static byte repeatSeconds = 3;
	public static final int STATE_LOADED = 10;
	public static final int STATE_FILTER = 11;
    public static final int STATE_LOAD = 9;
    public static final int STATE_PREVIEW = 5;
	public static final int STATE_SAVE = 11;
	public static final int SCREEN_LOGO = 2;
	public static final int DIRECTION_BACK = 2;
	public static final int SCREEN_SLIDESHOW = 3;
	public static final int STATE_HIDE_MENU = 12;
	public static final int SCREEN_HIDE_MENU = 12;
	public static final int SCREEN_MENU = 6;

	public static String modeName = "none";
	
	/**
	 * Set on every press and compared in keyReleased.
	 */
	public static long lastKeyTime = 0;  
	
	public static Image loadPicture(int index)
  	{
    	Image picture = null;
    	try
    	{
      		// createImage(String) throws when the resource is missing, which moves on to the PNG
      		// name; a null result means neither file loaded.
      		picture = Image.createImage("/data/pictures/" + index + ".jpg");
    	}
    	catch (Exception jpgError)
    	{
      		try
      		{
        		picture = Image.createImage("/data/pictures/" + index + ".png");
      		}
      		catch (Exception pngError)
      		{
      		}
   	 	}
    	return picture;
  	}
  	
  	public static final void startUp()
  	{
    	try
    	{
      		// Settings come first, so slideCount and the soft key codes are set before any frame
      		// needs them. The loaders here catch their own errors, so this catch only prints what
      		// SlideShow.loadOptions throws.
      		loadSettings();
     		loadImages();
      		SlideShow.loadOptions();
    	}
    	catch (Exception ex)
    	{
      		ex.printStackTrace();
    	}
  	}
  	
    public Resources()
    {
		// State 0 lets the first frame pass to the logo screen. Starting the thread here runs
		// startUp on that thread rather than on the caller's.
		screenState = 0;
		loopThread = new Thread(this);
		loopThread.start();
    }
    
  	public void drawContent(Graphics g)
  	{
    	drawState(g);
  	}
  	
  	public static final void drawSlideMenu(Graphics g)
  	{
    	drawMenuBar(g);
    	// Centres the grid image horizontally, and vertically in the height left after subtracting
    	// the bar. Then it frames selectedCell with two nested red rectangles, which gives a
    	// two-pixel border.
    	int left = (screenWidth - slideMenuImage.getWidth()) / 2;
    	int top = (screenHeight - slideMenuImage.getHeight() - menuBackground.getHeight()) / 2;
    	g.drawImage(slideMenuImage, left, top, 0);
    	g.setColor(255, 0, 0);
    	int cellWidth = (slideMenuImage.getWidth() - 6 - 4) / 3;
    	int cellHeight = (slideMenuImage.getHeight() - 6 - 4) / 2 + 1;
    	// Example: with a 100 by 60 image, cellWidth = 90 / 3 = 30 and cellHeight = 50 / 2 + 1 =
    	// 26. Cell 5 has column (4 % 3) = 1 and row 4 / 3 = 1, so its inner frame starts at left +
    	// 35, top + 32.
    	g.drawRect(left + 3 + (selectedCell - 1) % 3 * (cellWidth + 2), top + 4 + (selectedCell - 1) / 3 * (cellHeight + 2), cellWidth, cellHeight - 1);
    	g.drawRect(left + 2 + (selectedCell - 1) % 3 * (cellWidth + 2), top + 3 + (selectedCell - 1) / 3 * (cellHeight + 2), cellWidth + 2, cellHeight + 1);
	}
  	
  	/**
  	 * Draws the seven-item bar 10 px above the bottom edge, above the progress bar. Values 11 and
  	 * 12 are a two-level submenu stacked above item 5, at column index 4. Items above 7 get no
  	 * frame on the main bar.
  	 */
  	public static final void drawMenuBar(Graphics g)
  	{
    	// The shift binds after the subtraction, so this is the bar's margin halved, which centres
    	// it.
    	int left = screenWidth - menuBackground.getWidth() >> 1;
    	// Puts the bar 10 px above the bottom edge, directly on top of the 10 px progress strip.
    	int top = screenHeight - menuBackground.getHeight() - 9 - 1;
    	try
    	{
      		int itemCount = 7;
      		// Seven slots share the width left after 16 px of margins. A 240 px bar gives (240 -
      		// 16) / 7 = 32, so item n's inner frame starts at left + 4 + (n - 1) * 34.
      		int itemWidth = (menuBackground.getWidth() - 4 - 12) / itemCount;
      		int itemHeight = menuBackground.getHeight() - 8;
      		g.drawImage(menuBackground, left, top, Graphics.TOP | Graphics.LEFT);
      		// The progress strip is redrawn every time the bar is. If it throws, the catch below
      		// prints the error and the selection frame is not drawn.
      		drawProgressBar(g, 0, 0, screenWidth);
      		if (selectedMenuItem <= itemCount)
      		{
        		g.setColor(255, 0, 0);
        		g.drawRect(left + 2 + 2 + (selectedMenuItem - 1) * (itemWidth + 2), top + 4 + 1, itemWidth - 2, itemHeight - 2);
        		g.drawRect(left + 1 + 2 + (selectedMenuItem - 1) * (itemWidth + 2), top + 4, itemWidth, itemHeight);
      		}
      		// The submenu image sits on top of column index 4, which is item 5. Item 11's frame is
      		// one row above the bar, and item 12's value box is two rows up, at top - 2 *
      		// itemHeight - 6.
      		if ((selectedMenuItem == 5) || (selectedMenuItem == 11) || (selectedMenuItem == 12))
      		{
        		g.drawImage(subMenuImage, left + 2 - 2 + 4 * (itemWidth + 2), top - subMenuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        		g.setColor(255, 0, 0);
        		if (selectedMenuItem == 11)
        		{
          		g.drawRect(left + 1 + 2 + 4 * (itemWidth + 2), top - itemHeight - 4, itemWidth, itemHeight);
          		g.drawRect(left + 2 + 2 + 4 * (itemWidth + 2), top - itemHeight - 4 + 1, itemWidth - 2, itemHeight - 2);
        		}
        		else if (selectedMenuItem == 12)
        		{
          		if (!isLocked)
          		{
            		g.drawRect(left + 2 + 4 * (itemWidth + 2), top - 2 * itemHeight - 4 - 2, itemWidth + 2, itemHeight + 2);
            		g.setColor(255, 255, 0);
            		g.fillRect(left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, itemWidth, itemHeight);
            		g.setColor(0, 0, 0);
            		// autoplaySeconds 0 means the half-second interval used by autoplay, hence "0.5".
            		if (autoplaySeconds > 0) g.drawString(autoplaySeconds + "c", left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, Graphics.TOP | Graphics.LEFT);
            		else g.drawString("0.5", left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, Graphics.TOP | Graphics.LEFT);
          		}
          		else
          		{
            		// While the value is being edited, the box is drawn inverted, black with
            		// yellow text. The method then returns before the unlocked box below.
            		g.drawRect(left + 2 + 4 * (itemWidth + 2), top - 2 * itemHeight - 4 - 2, itemWidth + 2, itemHeight + 2);
            		g.setColor(0, 0, 0);
            		g.fillRect(left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, itemWidth, itemHeight);
            		g.setColor(255, 255, 0);
            		if (autoplaySeconds > 0) g.drawString(autoplaySeconds + "c", left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, Graphics.TOP | Graphics.LEFT);
            		else g.drawString("0.5", left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, Graphics.TOP | Graphics.LEFT);
            		return;
          		}
        		}
        		// With 5 or 11 selected and no edit in progress, the seconds box is still filled
        		// in, so the current value shows while the submenu is open.
        		if ((!isLocked) && (selectedMenuItem != 12))
        		{
          		g.setColor(255, 255, 0);
          		g.fillRect(left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, itemWidth, itemHeight);
          		g.setColor(0, 0, 0);
          		if (autoplaySeconds > 0) g.drawString(autoplaySeconds + "c", left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, Graphics.TOP | Graphics.LEFT);
          		else g.drawString("0.5", left + 2 + 2 + 4 * (itemWidth + 2), top + 2 - 2 * itemHeight - 4 - 2, Graphics.TOP | Graphics.LEFT);
        		}
      		}
      		return;
    	}
    	catch (Exception ex)
    	{
      		System.out.println(ex.toString());
    	}
  	}
  	
  	/**
  	 * Draws a 10 px strip along the bottom edge, filled in proportion to currentSlide /
  	 * slideCount. Example: width 240 at slide 3 of 12 gives 240 * 3 / 12 = 60, so the fill ends at
  	 * 57 and three short lines at 57, 58 and 59 shape its tip. The second coordinate argument is
  	 * ignored. A slideCount of 0 makes the division throw ArithmeticException.
  	 */
  	public static final void drawProgressBar(Graphics g, int x, int unusedY, int width)
  	{
    	int barHeight = 10;
    	int top = screenHeight - 9 - 1;
    	int total = slideCount;
    	g.setColor(0, 0, 0);
    	g.fillRect(x, top, width, barHeight);
    	g.setColor(0, 0, 0);
    	g.drawLine(x, top + 9 - 1, x + width, top + 9 - 1);
    	g.drawLine(x + width - 1, top + 9 - 1, x + width - 1, top);
    	g.setColor(0, 0, 0);
    	g.drawLine(x, top + 1, x + width, top + 1);
    	g.drawLine(x, top + 9 - 1, x, top + 1);
    	g.setColor(15370752);
    	g.fillRect(x, top + 2, x + (width * currentSlide / total) - 3, 5);
    	g.drawLine(x + (width * currentSlide / total) - 3, top + 2, x + (width * currentSlide / total) - 3, top + 6);
    	g.drawLine(x + (width * currentSlide / total) - 2, top + 2, x + (width * currentSlide / total) - 2, top + 6);
    	g.drawLine(x + (width * currentSlide / total) - 1, top + 3, x + (width * currentSlide / total) - 1, top + 5);
    	g.setColor(255, 255, 0);
    	g.drawLine(x, top + 2, x + (width * currentSlide / total) - 3, top + 2);
    	g.setColor(6423040);
    	g.drawLine(x, top + 7, x + (width * currentSlide / total) - 3, top + 7);
  	}
	  
  	public void hideNotify()
  	{
    	// Called by the platform when the canvas leaves the display.
    	releaseResources();
  	}

  	protected void keyPressed(int keyCode)
  	{
    	// Records the press time for keyReleased, then marks the key pressed in KeyState for
    	// drawState to read and clear.
    	lastKeyTime = System.currentTimeMillis();
    	KeyState.setKeyState(keyCode, true, this);
  	}

  	protected void keyReleased(int keyCode)
  	{
   	 	// Releases are ignored while keysEnabled is false. A release timed in the same millisecond
   	 	// as the last press is also ignored, so that key stays recorded as pressed.
   	 	if ((keysEnabled) && (System.currentTimeMillis() - lastKeyTime != 0L)) KeyState.setKeyState(keyCode, false, this);
  	}
	  
  	public static void loadSettings()
  	{
    	// Reads, in order, a signed byte slide count (so at most 127), two int key codes for the
    	// soft keys and a byte for repeatSeconds. A missing resource gives a null stream, and the
    	// first read then throws, so the count stays 0. A short file keeps whatever was read
    	// before the failure.
    	DataInputStream input = new DataInputStream(SlideShow.instance.getClass().getResourceAsStream("/data/system/n.txt"));
    	slideCount = 0;
    	try
    	{
      		slideCount = input.readByte();
      		KeyState.leftSoftKeyCode = input.readInt();
      		KeyState.rightSoftKeyCode = input.readInt();
      		repeatSeconds = input.readByte();
      		input.close();
    	}
    	catch (Exception ex)
    	{
    	}
  	}
  	
  	public static void loadImages()
  	{
    	try
    	{
      		// Read through the MIDlet's class, as loadSettings does. This runs on the loop thread,
      		// which can get here before MicroEmulator makes the MIDlet current, and then
      		// Image.createImage(String) finds no file.
      		menuBackground = Image.createImage(SlideShow.instance.getClass().getResourceAsStream("/data/system/ssmenu.png"));
      		// A failure on one image stops the remaining loads, and those fields stay null.
      		slideMenuImage = Image.createImage(SlideShow.instance.getClass().getResourceAsStream("/data/system/slidemenu.png"));
      		subMenuImage = Image.createImage(SlideShow.instance.getClass().getResourceAsStream("/data/system/submenu.png"));
    	}
    	catch (Exception ex)
    	{
      		System.out.println(ex.toString());
    	}
  	}
  	
  	public static void releaseResources()
    {
  	}

  	public void pointerReleased(int pointerX, int pointerY)
  	{
    	int left;
    	int top;
    	// State 7 is the slide menu. Taps outside the grid image are ignored.
    	if (screenState == 7)
    	{
      		left = (screenWidth - slideMenuImage.getWidth()) / 2;
      		top = (screenHeight - slideMenuImage.getHeight() - menuBackground.getHeight()) / 2;
      		if ((pointerX > left + slideMenuImage.getWidth()) || (pointerY > top + slideMenuImage.getHeight()) || (pointerX < left) || (pointerY < top)) return;
      		// Hit cells are a third of the image width and half its height, without the insets
      		// used for drawing. Example: a 90 by 60 image at left 10, top 20, tapped at (75, 55),
      		// gives column 65 / 30 + 1 = 3, row 35 / 30 + 1 = 2 and cell 3 * 1 + 3 = 6.
      		int cellWidth = slideMenuImage.getWidth() / 3;
      		int cellHeight = slideMenuImage.getHeight() / 2;
      		int column = (pointerX - left) / cellWidth + 1;
      		int row = (pointerY - top) / cellHeight + 1;
      		selectedCell = (3 * (row - 1) + column);
      		// The fire flag makes the next state-7 frame close the menu and save, as a fire key
      		// would.
      		KeyState.keyFire = true;
    	}
    	else if ((screenState == 8) || (screenState == 3))
    	{
      		// A tap during the paused view or autoplay brings the bar up from below the screen
      		// through state 13, ending in state 6.
      		slideX = (screenWidth - menuBackground.getWidth()) / 2;
      		slideY = screenHeight;
      		pendingState = 6;
      		screenState = 13;
    	}
    	else if (screenState == 6)
    	{
      		left = screenWidth - menuBackground.getWidth() >> 1;
      		top = screenHeight - menuBackground.getHeight() - 9 - 1;
      		// Taps left or right of the bar are ignored. Below its top edge, the x position picks
      		// items 1 to 7 using width / 7 slots.
      		if ((pointerX > left + menuBackground.getWidth()) || (pointerX < left)) return;
      		int itemCount = 7;
      		int itemWidth = menuBackground.getWidth() / itemCount;
      		if (pointerY > top)
      		{
        		selectedMenuItem = ((pointerX - left) / itemWidth + 1);
        		KeyState.keyFire = true;
      		}
      		else if ((left + 4 * itemWidth < pointerX) && (left + 5 * itemWidth > pointerX) && (pointerY < top) && (pointerY > top - 21))
      		{
        		selectedMenuItem = 11;
        		KeyState.keyFire = true;
      		}
    	}
    	else if (screenState == 4)
    	{
      		// In the help state a tap counts as a fire press.
      		KeyState.keyFire = true;
    	}
  	}
  	
  	/**
  	 * Runs one frame of the state machine. It handles the pending repaint first, then the right
  	 * soft key exit check, then the case for screenState. Cases that change screenState mostly
  	 * return at once, so the new state acts on the next frame.
  	 */
  	public static final void drawState(Graphics g)
  	{
    	// Set by sizeChanged and start(). Redraws the current picture at the new size, and re-shows
    	// the menu bar in state 6. In states 4 and 7 it simulates a fire press instead.
    	if (needsRepaint)
    	{
      		if (SlideTransition.sourceImage != null)
      		{
        		if (screenState != 4) SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
        		if (screenState == 6) drawMenuBar(g);
        		else if (screenState == 4) KeyState.keyFire = true;
        		else if (screenState == 7) KeyState.keyFire = true;
      		}
      		needsRepaint = false;
    	}
    	// Setting exitRequested ends the loop in run(), which then destroys the MIDlet.
    	if (KeyState.rightSoftPressed) SlideShow.exitRequested = true;
    	switch (screenState)
    	{
    	case 0:
      		// The first frame does nothing but move to the first logo screen.
      		screenState = 2;
      		return;
    	case 1:
      		// Second logo screen. Its first frame finds logoImage null, because case 2 cleared it,
      		// and loads and draws logo1. The next frame clears it, blocks for 3 s, then shows
      		// picture 1 with the bar in state 6.
      		g.fillRect(0, 0, screenWidth, screenHeight);
     		if (logoImage == null)
      		{
        		try
        		{
          			try
          			{
            			logoImage = Image.createImage("/data/system/logo1.png");
          			}
          			catch (Exception pngError)
          			{
            			try
            			{
              				logoImage = Image.createImage("/data/system/logo1.jpg");
            			}
            			catch (Exception jpgError)
            			{
            			}
          			}
          			// If neither file loads, logoImage stays null and drawImage throws
          			// NullPointerException, so the catch skips straight to picture 1 and the bar.
          			g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
          			break;
        		}
        		catch (Exception ex)
        		{
          			System.out.println(ex.toString());
          			screenState = 6;
          			loadSlide(g, 1);
          			drawMenuBar(g);
          			return;
        		}
      		}
      		try
      		{
        		logoImage = null;
        		Thread.sleep(3000L);
        		screenState = 6;
        		loadSlide(g, 1);
        		drawMenuBar(g);
        		return;
      		}
      		catch (Exception ex)
      		{
        		System.out.println(ex.toString());
      		}
      		break;
    	case 2:
      		// First logo screen, which also reads screenWidth and screenHeight from the canvas.
      		// logoImage doubles as a flag: the first frame loads it, and the second frame clears
      		// it, waits 3 s and moves to case 1.
      		if (logoImage == null)
      		{
        		try
        		{
          			g.setColor(16777215);
          			// The fill covers a fixed 500 by 500 area from the corner, drawn before the
          			// canvas size is read.
          			g.fillRect(0, 0, 500, 500);
          			screenWidth = SlideShow.resources.getWidth();
          			screenHeight = SlideShow.resources.getHeight();
          			try
          			{
            			logoImage = Image.createImage("/data/system/logo.png");
          			}
          			catch (Exception pngError)
          			{
            			try
            			{
              				logoImage = Image.createImage("/data/system/logo.jpg");
            			}
            			catch (Exception jpgError)
            			{
            			}
          			}
          			g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
          			break;
        		}
        		catch (Exception ex)
        		{
          			System.out.println(ex.toString());
          			screenState = 6;
          			loadSlide(g, 1);
          			drawMenuBar(g);
          			return;
        		}
      		}
      		try
      		{
        		logoImage = null;
        		Thread.sleep(3000L);
        		screenState = 1;
        		return;
      		}
      		catch (Exception ex)
      		{
        		System.out.println(ex.toString());
      		}
      		break;
    	case 3:
      		// Autoplay: on each frame the clock is checked against slideStartTime.
      		lastTickTime = System.currentTimeMillis();
      		// Autoplay interval is autoplaySeconds seconds, or 500 ms when autoplaySeconds is 0.
      		long interval = autoplaySeconds > 0 ? autoplaySeconds * 1000 : 500L;
      		// Example: with autoplaySeconds 3 the interval is 3000 ms. At slide 12 of 12 the next
      		// slide is 1, the transition runs, and pendingState 3 returns to autoplay. The next
      		// interval counts from the current time plus slideDelay.
      		if (lastTickTime - slideStartTime >= interval)
      		{
        		if (currentSlide == slideCount) currentSlide = 1;
				else currentSlide += 1;
		        shownSlide = currentSlide;
		        screenState = 9;
		        pendingState = 3;
				slideStartTime = (System.currentTimeMillis() + slideDelay);
		    }
    		// Keys are checked after the timer, and only one per frame, in this order. Fire stops
    		// into the paused view, and left and right step with wrap and land paused. Up or the
    		// left soft key brings the bar back. Key 0 restarts from picture 1 while autoplay
    		// continues.
    		if (KeyState.keyFire)
    		{
		    	screenState = 8;
		        KeyState.keyFire = false;
		      } 
			else if (KeyState.keyLeft) 
			{
		        currentSlide = (currentSlide == 1 ? slideCount : currentSlide - 1);
		        shownSlide = currentSlide;
		        screenState = 9;
		        pendingState = 8;
		        KeyState.keyLeft = false;
		    } 
			else if (KeyState.keyRight) 
			{
		        currentSlide = (currentSlide == slideCount ? 1 : currentSlide + 1);
		        shownSlide = currentSlide;
		        screenState = 9;
		        pendingState = 8;
		        KeyState.keyRight = false;
		    }
    		else if (KeyState.keyUp) 
			{
		        pendingState = 6;
		        slideX = ((screenWidth - menuBackground.getWidth()) / 2);
		        slideY = screenHeight;
		        screenState = 13;
		        KeyState.keyUp = false;
		      } 
			else if (KeyState.key0) 
			{
		        currentSlide = 1;
		        shownSlide = currentSlide;
		        screenState = 9;
		        pendingState = 3;
      			pendingIndex = 0;
      			KeyState.key0 = false;
    		} 
			else if (KeyState.leftSoftPressed)
			{
      			KeyState.leftSoftPressed = false;
      			pendingState = 6;
      			slideX = ((screenWidth - menuBackground.getWidth()) / 2);
      			slideY = screenHeight;
      			screenState = 13;
    		} 
			return;
   		case 4:
      		// The help screen draws itself; a fire press there is handled by HelpScreen.
      		HelpScreen.render(g);
      		return;
    	case 6:
      		// While 2, 4, 5 or 11 is selected, the bar is redrawn every frame. Items 2 and 4 come
      		// back here after a slide transition with the same item still selected.
      		if ((selectedMenuItem == 2) || (selectedMenuItem == 4)) drawMenuBar(g);
      		if ((selectedMenuItem == 5) || (selectedMenuItem == 11)) drawMenuBar(g);
      		if (KeyState.rightSoftPressed) SlideShow.exitRequested = true;
      		// The left soft key hides the bar into the paused view, the same as item 1.
      		if (KeyState.leftSoftPressed)
      		{
        		KeyState.leftSoftPressed = false;
        		slideX = ((screenWidth - menuBackground.getWidth()) / 2);
        		slideY = (screenHeight - menuBackground.getHeight());
        		pendingState = 8;
        		screenState = 12;
      		}
      		if (KeyState.keyLeft) {
				// While item 12 is locked, keyLeft and keyRight change autoplaySeconds within 1..9
				// instead of moving the selection.
				if ((selectedMenuItem == 12) && (isLocked)) 
				{
	          		if (autoplaySeconds > 1) autoplaySeconds = (byte)(autoplaySeconds - 1);
				}
	      		else
	        	{
	       	 		// Leaving the submenu sideways first redraws the picture to erase it, then
	       	 		// jumps to item 5's bar neighbour: 4 on the left, 6 on the right. On the bar
	       	 		// itself, left and right wrap between 1 and 7.
	       	 		if ((!isLocked) && ((selectedMenuItem == 5) || (selectedMenuItem == 11) || (selectedMenuItem == 12))) {
	          			SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
	    	      		screenState = 6;
	        			selectedMenuItem = 4;
	        		} 
					else if (selectedMenuItem == 1) selectedMenuItem = 7;
	        		else selectedMenuItem -= 1;
	        	} 
        		KeyState.keyLeft = false;
		      	drawMenuBar(g);
		    }
      		else if (KeyState.keyRight) 
			{
        		if ((selectedMenuItem == 12) && (isLocked)) 
				{
          			if (autoplaySeconds < 9) autoplaySeconds = (byte)(autoplaySeconds + 1);
        		} 
				else 
				{
          			if ((!isLocked) && ((selectedMenuItem == 5) || (selectedMenuItem == 11) || (selectedMenuItem == 12)))
          			{
            			SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
            			screenState = 6;
            			selectedMenuItem = 6;
          			} 
					else if (selectedMenuItem == 7) selectedMenuItem = 1;
          			else selectedMenuItem += 1;
				}
				drawMenuBar(g);
		        KeyState.keyRight = false;
		    } 
			else if ((KeyState.keyDown) && (!isLocked))
			{
		        // Down steps back 12 to 11 (redrawing the picture to erase the value box) and 11
		        // to 5. From any other item it slides the bar away into the paused view.
		        if (selectedMenuItem == 11)
		        {
		          selectedMenuItem = 5;
		          drawMenuBar(g);
		        } 
				else if (selectedMenuItem == 12) 
				{
		          selectedMenuItem = 11;
		          SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
		          drawMenuBar(g);
		        } 
				else 
				{
		          slideX = (screenWidth - menuBackground.getWidth()) / 2;
		          slideY = (screenHeight - menuBackground.getHeight());
		          pendingState = 8;
		          screenState = 12;
		        }
		        KeyState.keyDown = false;
		    } 
			else if ((KeyState.keyDown) && (isLocked))
			{
		        // Down ends an edit: it selects 11, clears the lock and calls
		        // SlideShow.saveOptions.
		        selectedMenuItem = 11;
		        drawMenuBar(g);
		        isLocked = false;
		        KeyState.keyDown = false;
		        SlideShow.saveOptions();
      		} 
			else if ((KeyState.keyUp) && (!isLocked)) 
			{
				// Up climbs 5 to 11 to 12; any other item ignores it.
				if (selectedMenuItem == 5) 
				{
				      selectedMenuItem = 11;
				      drawMenuBar(g);
				} 
				else if (selectedMenuItem == 11) 
				{
				      selectedMenuItem = 12;
				      drawMenuBar(g);
				}
				KeyState.keyUp = false;
        	} 
			else if (KeyState.key0) 
			{
		        // Key 0 jumps to picture 1 through the transition and returns to the bar.
		        currentSlide = 1;
		        shownSlide = currentSlide;
		        screenState = 9;
		        pendingState = 6;
		        pendingIndex = 0;
		        KeyState.key0 = false;
			} 
			else if (KeyState.keyFire) 
			{
				// Fire actions: 1 hides the bar and pauses. 2 and 4 go to the previous or next
				// slide with wrap. 3 hides the bar, then starts autoplay. 6 opens help. 7 exits.
				// 11 opens the slide menu. 12 locks the autoplay seconds for editing. Item 5 does
				// nothing.
				switch (selectedMenuItem) 
				{
				case 1:
				      slideX = ((screenWidth - menuBackground.getWidth()) / 2);
				      slideY = (screenHeight - menuBackground.getHeight());
				      screenState = 12;
				      pendingState = 8;
				      break;
				case 2:
					  // At slide 1 this wraps to slideCount. slideDirection is 2 for a backward
					  // step and 1 for a forward one.
					  if (currentSlide > 1) currentSlide -= 1;
					  else currentSlide = slideCount;
				      shownSlide = currentSlide;
				      screenState = 9;
				      pendingState = 6;
				      pendingIndex = 0;
				      slideDirection = 2;
		          	  break;
		        case 3:
				      screenState = 12;
				      pendingState = 3;
				      slideX = ((screenWidth - menuBackground.getWidth()) / 2);
				      slideY = (screenHeight - menuBackground.getHeight());
				      pendingIndex = 0;
				      // The first autoplay interval counts from this press, while the bar first
				      // slides away in state 12.
				      slideStartTime = System.currentTimeMillis();
		          	  break;
		        case 4:

					  if (currentSlide < slideCount) currentSlide += 1;
					  else currentSlide = 1;
				      shownSlide = currentSlide;
				      screenState = 9;
				      pendingState = 6;
				      pendingIndex = 0;
				      slideDirection = 1;
		          break;
				case 6:
					// Help text is loaded and its page drawn before the state switches, so state 4
					// starts with the page on screen.
					HelpScreen.loadText();
				    HelpScreen.drawPage(g);
				    screenState = 4;
		        	break;
		        case 7:
		        	SlideShow.exitRequested = true;
		        	break;
				case 11:
					SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
					drawSlideMenu(g);
					screenState = 7;
					break;
		        case 12:
					if (!isLocked) 
					{
						// Locking only starts the edit; the seconds then change through left and
						// right.
						isLocked = true;
						drawMenuBar(g);
					}
		          break;
		        default:
		          break;
				}
				KeyState.keyFire = false;
			}
			return;
    	case 7:
      		// The bar is redrawn every frame, but the grid only when the selection moves. Moves
      		// stop at 1 and 6 rather than wrapping: left from 4 goes to 3, and up from 2 does
      		// nothing.
      		drawMenuBar(g);
      		if (KeyState.keyLeft)
      		{
        		if (selectedCell > 1)
        		{
          			selectedCell -= 1;
          			drawSlideMenu(g);
        		}
        		KeyState.keyLeft = false;
      		}
      		else if (KeyState.keyRight)
      		{
        		if (selectedCell < 6)
        		{
          			selectedCell += 1;
          			drawSlideMenu(g);
        		}
        		KeyState.keyRight = false;
      		}
      		else if (KeyState.keyUp)
      		{
        		if (selectedCell >= 4)
        		{
          			selectedCell -= 3;
          			drawSlideMenu(g);
        		}
        		KeyState.keyUp = false;
      		}
      		else if (KeyState.keyDown)
      		{
        		if (selectedCell <= 3)
        		{
          			selectedCell += 3;
          			drawSlideMenu(g);
        		}
        		KeyState.keyDown = false;
      		}
      		else if (KeyState.keyFire)
      		{
        		// Fire redraws the picture and bar to erase the grid, returns to state 6 and calls
        		// SlideShow.saveOptions.
        		SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
        		drawMenuBar(g);
        		screenState = 6;
        		KeyState.keyFire = false;
        		SlideShow.saveOptions();
      		}
      		return;
    	case 8:
      		// Key 9 re-enters the transition states with pendingState 8 and no change of slide. It
      		// is checked on its own, so another key below can also act in the same frame.
      		if (KeyState.key9)
      		{
        		KeyState.key9 = false;
        		pendingState = 8;
        		screenState = 9;
      		}
      		if (KeyState.leftSoftPressed)
      		{
        		KeyState.leftSoftPressed = false;
        		pendingState = 6;
        		slideX = ((screenWidth - menuBackground.getWidth()) / 2);
        		slideY = screenHeight;
        		screenState = 13;
    		}
      		else if (KeyState.key0)
      		{
        		currentSlide = 1;
        		shownSlide = currentSlide;
        		screenState = 9;
        		pendingState = 8;
        		pendingIndex = 0;
        		KeyState.key0 = false;
      		}
      		else if (KeyState.keyUp)
      		{
       		 	KeyState.keyUp = false;
        		pendingState = 6;
        		slideX = ((screenWidth - menuBackground.getWidth()) / 2);
        		slideY = screenHeight;
        		screenState = 13;
      		}
      		else if (KeyState.keyLeft)
      		{
        		if (currentSlide > 1)
        		{
					currentSlide -= 1;
					shownSlide = currentSlide;
					screenState = 9;
					pendingState = 8;
					pendingIndex = 0;
					slideDirection = 2;
        		} 
				else 
				{
					currentSlide = slideCount;
					shownSlide = currentSlide;
					screenState = 9;
					pendingState = 8;
					pendingIndex = 0;
					slideDirection = 2;
        		}
        		KeyState.keyLeft = false;
      		}
      		else if (KeyState.keyRight) 
			{
				if (currentSlide < slideCount)
				{
				  	currentSlide += 1;
				  	shownSlide = currentSlide;
				  	screenState = 9;
				  	pendingState = 8;
				  	pendingIndex = 0;
				  	slideDirection = 1;
				} 
				else
				{
					  currentSlide = 1;
					  shownSlide = currentSlide;
					  screenState = 9;
					  pendingState = 8;
					  pendingIndex = 0;
					  slideDirection = 1;
				}
		    	KeyState.keyRight = false;
      		}
			else if (KeyState.keyFire) 
			{
		        // Fire resumes autoplay, with the interval counted from now.
		        screenState = 3;
		        pendingIndex = 0;
		        slideStartTime = System.currentTimeMillis();
		        KeyState.keyFire = false;
      		}
      		break;
    	case 9:
      		// Slide change pipeline: state 9 initialises the transition once. State 10 steps it on
      		// every frame until drawStep returns true. State 11 draws the final frame and hands
      		// over to pendingState.
      		SlideTransition.init();
      		screenState = 10;
      		return;
    	case 10:
      		if ((SlideTransition.drawStep(g))) screenState = 11;
      		return;
    	case 11:
      		SlideTransition.drawFrame(g);
      		screenState = pendingState;
      		return;
    	case 12:
      		// slide the menu bar down until it leaves the screen
      		try
      		{
        		// Redraws the picture, then the bar 2 px lower on each frame. Example: a 30 px bar
        		// starting at screenHeight - 30 passes the test after 17 frames, when slideY
        		// reaches screenHeight + 4.
        		SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
        		g.drawImage(menuBackground, slideX, slideY, Graphics.TOP | Graphics.LEFT);
        		slideY += 2;
        		Thread.sleep(20L);
      		}
      		catch (Exception ex)
      		{
        		System.out.println(ex.toString());
      		}
      		if (slideY - 2 > screenHeight) screenState = pendingState;
      		return;
    	case 13:
      		// slide the menu bar up into view
      		try
      		{
        		// Mirror of state 12, starting at screenHeight. Example: a 30 px bar reaches
        		// screenHeight - 30 after 15 frames, then the full bar is drawn at rest and
        		// control goes to pendingState.
        		SlideTransition.drawImageAt(g, SlideTransition.sourceImage, SlideTransition.getOriginX(), SlideTransition.getOriginY(), SlideTransition.getImageWidth(), SlideTransition.getImageHeight(), Graphics.TOP | Graphics.LEFT);
        		g.drawImage(menuBackground, slideX, slideY, Graphics.TOP | Graphics.LEFT);
        		slideY -= 2;
        		Thread.sleep(20L);
      		}
      		catch (Exception ex)
      		{
        		System.out.println(ex.toString());
      		}
      		if (slideY <= screenHeight - menuBackground.getHeight())
      		{
        		drawMenuBar(g);
        		screenState = pendingState;
      		}
      		return;
    	}
  	}
 
  	public void run()
  	{
    	// Starting at 0 makes the first wait hugely negative, so the first frame runs without
    	// sleeping.
    	long nextFrameTime = 0L;
    	startUp();
    	
    	while (SlideShow.exitRequested == false)
    	{
      		try
      		{
        		refresh();
        		Thread.yield();
        		long now = System.currentTimeMillis();
        		// Paces frames 50 ms apart, measured from when the previous sleep ended. Example:
        		// if that was at 1000 and now is 1030, it sleeps 20 ms and the next mark is 1050.
        		// A frame longer than 50 ms skips the sleep and resets the mark to now.
        		long waitTime = 50L - (now - nextFrameTime);
        		if (waitTime > 0L)
        		{
          			try
          			{
            			Thread.sleep(waitTime);
          			}
          			catch (Exception ex)
          			{
            			System.out.println(ex.toString());
          			}
          		nextFrameTime = (now + waitTime);
        		}
        		else
        		{
          			nextFrameTime = now;
        		}
     		}
      		catch (Exception ex)
      		{
      		}
    	}
    	// Reached only after exitRequested becomes true.
    	loopThread = null;
    	logoImage = null;
    	// destroyApp runs the MIDlet's cleanup before notifyDestroyed tells the platform it has
    	// ended.
    	SlideShow.instance.destroyApp(true);
   	 	SlideShow.instance.notifyDestroyed();
  	}
  	
  	public void showNotify()
    {
     	// Called by the platform when the canvas is shown again.
     	resumeResources();
  	}
  	
  	public static final void loadSlide(Graphics g, int index)
  	{
    	// Shows a picture directly, without a transition; it is used when the logo screens hand
    	// over to state 6.
    	currentSlide = index;
    	shownSlide = currentSlide;
    	try
    	{
      		Image picture = null;
      		// Drops the logo and the previous picture and asks for a collection before decoding,
      		// so the old and new images need not be held at once.
      		logoImage = null;
      		SlideTransition.sourceImage = null;
      		System.gc();
      		try
      		{
        		picture = Image.createImage("/data/pictures/" + currentSlide + ".jpg");
      		}
      		catch (Exception jpgError)
      		{
        		try
        		{
          			picture = Image.createImage("/data/pictures/" + currentSlide + ".png");
        		}
        		catch (Exception pngError)
        		{
        		}
      		}
      		// If neither file loads, picture is null and drawImage throws, so the transition
      		// origin and image are not set and sourceImage stays null.
      		g.drawImage(picture, 0, 0, Graphics.TOP | Graphics.LEFT);
      		SlideTransition.setOrigin(0, 0);
      		SlideTransition.setImage(picture);
    	}
    	catch (Exception ex)
    	{
      		System.out.println(ex.toString());
    	}
  	}
  	
  	public void sizeChanged(int width, int height)
  	{
    	needsRepaint = true;
    	// A zero dimension keeps the previous value, and the next frame redraws through
    	// needsRepaint.
    	if (width != 0) screenWidth = width;
    	if (height != 0) screenHeight = height;
  	}

  	public static void resumeResources()
    {
  	}

  	/**
  	 * The loop thread already runs; the next frame redraws the current picture (and the bar in
  	 * state 6).
  	 */
  	public static final void start()
  	{
    	needsRepaint = true;
  	}

  	/**
  	 * Stops autoplay into the paused view, as fire does in state 3.
  	 */
  	public static final void pause()
  	{
    	if (screenState == 3) screenState = 8;
  	}
}
