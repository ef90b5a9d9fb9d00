/*
 * Animates the change from sourceImage, the slide on screen, to nextImage, loaded for
 * Resources.shownSlide. One of six effects is picked by Resources.selectedCell and run in the
 * direction given by Resources.slideDirection. The code needs init first, then drawStep once per
 * frame until it returns true, then drawFrame, which finishes the picture, makes the new image the
 * source and drops the buffers. drawStep never clears the screen, so each frame's clipped drawing
 * adds to what earlier frames left. Keys pressed meanwhile are latched and restored by drawFrame,
 * and effects 2 to 6 redraw the menu bar each frame when Resources.pendingState is 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideTransition {
    public static boolean finished = false;
    /**
     * Set by latchKeys but, unlike the other latches, not copied back by drawFrame; init clears
     * it.
     */
    public static boolean fireLatched = false;
    public static boolean rightSoftLatched;
    public static boolean starLatched;
    public static boolean poundLatched;
    public static boolean key0Latched;
    public static boolean leftLatched;
    public static boolean rightLatched;
    public static boolean leftSoftLatched;
    public static boolean upLatched = false;
    /**
     * Horizontal position driving effects 2, 4 and 5 from frame to frame; effect 6 reuses it for
     * the current cell's left edge.
     */
    private static int offsetX;
    /**
     * Slide currently on screen; drawFrame replaces it with the new image, and HelpScreen redraws
     * it through the getters.
     */
    public static Image sourceImage;
    public static int originX;
    public static int originY;
    private static int columns;
    private static int rows;
    /**
     * Incoming slide, loaded by init and set to null by drawFrame; drawStep needs it for every
     * effect except 1.
     */
    private static Image nextImage;
    /**
     * Heights of the ten strips used by effects 4 and 5; all equal screenHeight / 10 except the
     * last, which also gets the leftover rows.
     */
    private static int[] stripHeights;
    private static int cellHeight;
    private static int screenWidth;
    private static int screenHeight;
    private static int cellWidth;
    /**
     * Frames drawStep draws before reporting the end: 0, 10, 10, 20, 15 or 25 for effects 1 to 6.
     */
    private static int frameCount;
    private static int offsetY;
    /**
     * Leftover rows handed to the last strip; set only for strip 9 and reset to 0 after each use,
     * so other strips get none.
     */
    private static int remainder;
    /**
     * Frames drawn so far; init resets it and drawStep advances it after each drawn frame.
     */
    private static int frame;
    private static int spare;
    /**
     * Cell indices 0 to 24, numbered row * 5 + column, in the order effect 6 reveals them; set to
     * null by drawFrame.
     */
    private static int[] brickOrder;

    static {
        SlideTransition.leftSoftLatched = false;
        SlideTransition.rightSoftLatched = false;
        SlideTransition.key0Latched = false;
        SlideTransition.poundLatched = false;
        SlideTransition.starLatched = false;
        SlideTransition.leftLatched = false;
        SlideTransition.rightLatched = false;
        SlideTransition.frame = 0;
        SlideTransition.frameCount = 0;
        SlideTransition.stripHeights = new int[10];
        // Screen size is copied from Resources when the class is first used; effects 4 to 6 copy
        // it again in init.
        SlideTransition.screenWidth = Resources.screenWidth;
        SlideTransition.screenHeight = Resources.screenHeight;
        SlideTransition.columns = 5;
        SlideTransition.rows = 5;
        SlideTransition.spare = 0;
        SlideTransition.remainder = 0;
    }

    // Remembers keys pressed during a transition so they can be restored when it ends
    public static void latchKeys() {
        // Only the first set flag in this order is latched per call, but latches from earlier
        // calls stay set until init clears them, so several keys can be latched over one
        // transition.
        if(KeyState.keyFire) {
            SlideTransition.fireLatched = true;
        }
        else if(KeyState.keyLeft) {
            SlideTransition.leftLatched = true;
        }
        else if(KeyState.keyRight) {
            SlideTransition.rightLatched = true;
        }
        else if(KeyState.key0) {
            SlideTransition.key0Latched = true;
        }
        else if(KeyState.keyStar) {
            SlideTransition.starLatched = true;
        }
        else if(KeyState.keyPound) {
            SlideTransition.poundLatched = true;
        }
        else if(KeyState.leftSoftPressed) {
            SlideTransition.leftSoftLatched = true;
        }
        else if(KeyState.rightSoftPressed) {
            SlideTransition.rightSoftLatched = true;
        }
        else if(KeyState.keyUp) {
            SlideTransition.upLatched = true;
        }
    }

    /**
     * Must follow the drawStep that returned true. setOrigin and setImage run first, so
     * sourceImage holds the new slide before nextImage is released.
     */
    public static void drawFrame(Graphics renderer) {
        setOrigin(0, 0);
        setImage(SlideTransition.nextImage);
        // Effects 1 to 5 draw the whole new image, which also covers pixels left by rounding in
        // the last frames; effect 6 draws nothing because its 25 frames already revealed all 25
        // cells.
        switch(Resources.selectedCell) {
	        case 1: {
	            renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	            SlideTransition.nextImage = null;
	            System.gc();
	            break;
	        }
            case 2: {
	            renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	            SlideTransition.nextImage = null;
	            System.gc();
	            break;
	        }
        	case 3: {
	            renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	            SlideTransition.nextImage = null;
	            System.gc();
	            break;
	        }
            case 4: {
	            renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	            SlideTransition.nextImage = null;
	            System.gc();
	            break;
	        }
            case 5: {
	            renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	            SlideTransition.nextImage = null;
	            System.gc();
	            break;
	        }
        	case 6: {
	            SlideTransition.brickOrder = null;
	            SlideTransition.nextImage = null;
	            System.gc();
	            break;
            }
        	default:
        	    break;
        }

        // frameCount is cleared here; init sets it again for the next transition.
        SlideTransition.frameCount = 0;
        if(Resources.pendingState == 6) {
            Resources.drawMenuBar(renderer);
        }

        // Latched flags replace the live ones, so a key pressed during the animation still counts
        // afterward even if released; keyFire and keyDown are left untouched.
        KeyState.key0 = SlideTransition.key0Latched;
        KeyState.keyStar = SlideTransition.starLatched;
        KeyState.keyPound = SlideTransition.poundLatched;
        KeyState.keyLeft = SlideTransition.leftLatched;
        KeyState.keyRight = SlideTransition.rightLatched;
        KeyState.keyUp = SlideTransition.upLatched;
        KeyState.leftSoftPressed = SlideTransition.leftSoftLatched;
        KeyState.rightSoftPressed = SlideTransition.rightSoftLatched;
    }

    public static int getImageHeight() {
        return SlideTransition.sourceImage.getHeight();
    }

    public static int getImageWidth() {
        return SlideTransition.sourceImage.getWidth();
    }

    public static int getOriginX() {
        return SlideTransition.originX;
    }

    public static int getOriginY() {
        return SlideTransition.originY;
    }

    public static void drawImageAt(Graphics renderer, Image img, int x, int y, int width, int height, int anchor) {
        renderer.drawImage(img, x, y, anchor);
    }

    /**
     * Starts a transition: loads the next slide, clears every latch, sets frame to 0 and prepares
     * the geometry for the chosen effect. Effect 4 reads nextImage's width here, so the load must
     * have succeeded before it runs.
     */
    public static void init() {
        try {
            // A load failure is printed and swallowed, leaving nextImage with its previous value.
            SlideTransition.nextImage = Resources.loadPicture(Resources.shownSlide);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        SlideTransition.fireLatched = false;
        SlideTransition.upLatched = false;
        SlideTransition.leftSoftLatched = false;
        SlideTransition.rightSoftLatched = false;
        SlideTransition.key0Latched = false;
        SlideTransition.poundLatched = false;
        SlideTransition.starLatched = false;
        SlideTransition.leftLatched = false;
        SlideTransition.rightLatched = false;
        SlideTransition.frame = 0;
        int strip;
        switch(Resources.selectedCell) {
        	case 1: {
	            SlideTransition.frameCount = 0;
	            break;
	        }
            
            case 2: {
	            // Effects 2 and 3 start with the old slide in place (offset 0) and move both
	            // slides by a tenth of the image size per frame.
	            SlideTransition.frameCount = 10;
	            SlideTransition.offsetX = 0;
	            break;
	        }
        	case 3: {
	            SlideTransition.frameCount = 10;
	            SlideTransition.offsetY = 0;
	            break;
	        }
            case 4: {
	            SlideTransition.frameCount = 20;
	            SlideTransition.screenWidth = Resources.screenWidth;
	            SlideTransition.screenHeight = Resources.screenHeight;
	            SlideTransition.cellWidth = SlideTransition.screenWidth;
	            // Example for a 208-pixel screen: cellHeight is 20, and strip 9 starts at 180 and
	            // gets remainder 208 - 180 - 20 = 8, so its height is 28 and the strips reach the
	            // bottom exactly.
	            SlideTransition.cellHeight = SlideTransition.screenHeight / 10;
	            strip = 0;
	            // Ten horizontal strips; the last one takes the leftover rows
	            while(strip < 10) {
	                SlideTransition.offsetY = strip * SlideTransition.cellHeight;
	                if(strip == 9) {
	                    SlideTransition.remainder = SlideTransition.screenHeight - SlideTransition.offsetY - SlideTransition.cellHeight;
	                }

	                SlideTransition.stripHeights[strip] = SlideTransition.cellHeight + SlideTransition.remainder;
	                SlideTransition.remainder = 0;
	                ++strip;
	            }

	            if(Resources.slideDirection == 1) {
	                // With an image as wide as the screen, starting at twice the width puts every
	                // strip's edge, offsetX minus (strip + 1) tenths of the width, at or past the
	                // right border, so nothing shows before the first step; the negative start
	                // does the same at the left.
	                SlideTransition.offsetX = 2 * nextImage.getWidth();
	            }
	            else {
	                SlideTransition.offsetX = -nextImage.getWidth();
	            }

	            break;
	        }
            

            case 5: {
	            SlideTransition.frameCount = 15;
	            SlideTransition.screenWidth = Resources.screenWidth;
	            SlideTransition.screenHeight = Resources.screenHeight;
	            SlideTransition.cellWidth = SlideTransition.screenWidth;
	            SlideTransition.cellHeight = SlideTransition.screenHeight / 10;
	            strip = 0;
	            while(strip < 10) {
	                SlideTransition.offsetY = strip * SlideTransition.cellHeight;
	                if(strip == 9) {
	                    SlideTransition.remainder = SlideTransition.screenHeight - SlideTransition.offsetY - SlideTransition.cellHeight;
	                }

	                SlideTransition.stripHeights[strip] = SlideTransition.cellHeight + SlideTransition.remainder;
	                SlideTransition.remainder = 0;
	                ++strip;
	            }

	            if(Resources.slideDirection == 1) {
	                // Effect 5 starts partly revealed: with width 176, offsetX is 264 and the most
	                // advanced strip edge is 264 - 105 = 159, already on screen.
	                SlideTransition.offsetX = 3 * SlideTransition.screenWidth / 2;
	            }
	            else {
	                SlideTransition.offsetX = -SlideTransition.screenWidth / 2;
	            }

	            break;
	        }
        	
        	case 6: {
        		SlideTransition.frameCount = 25;
        		SlideTransition.screenWidth = Resources.screenWidth;
        		SlideTransition.screenHeight = Resources.screenHeight;
        		// Example for a 176 x 208 screen: cells are 35 x 41, and drawStep widens the last
        		// column and row to 36 and 44 pixels.
        		SlideTransition.cellWidth = (SlideTransition.screenWidth / SlideTransition.columns);
        		SlideTransition.cellHeight = (SlideTransition.screenHeight / SlideTransition.rows);
        		SlideTransition.brickOrder = new int[25];
        		// Order in which the 5x5 cells are revealed (spiral)
        		if (Resources.slideDirection == 2) {
        			SlideTransition.brickOrder[0] = 0;
        			SlideTransition.brickOrder[1] = 1;
        			SlideTransition.brickOrder[2] = 2;
        			SlideTransition.brickOrder[3] = 3;
        			SlideTransition.brickOrder[4] = 4;
        			SlideTransition.brickOrder[5] = 9;
        			SlideTransition.brickOrder[6] = 14;
        			SlideTransition.brickOrder[7] = 19;
        			SlideTransition.brickOrder[8] = 24;
        			SlideTransition.brickOrder[9] = 23;
        			SlideTransition.brickOrder[10] = 22;
        			SlideTransition.brickOrder[11] = 21;
        			SlideTransition.brickOrder[12] = 20;
        			SlideTransition.brickOrder[13] = 15;
        			SlideTransition.brickOrder[14] = 10;
        			SlideTransition.brickOrder[15] = 5;
        			SlideTransition.brickOrder[16] = 6;
        			SlideTransition.brickOrder[17] = 7;
        			SlideTransition.brickOrder[18] = 8;
        			SlideTransition.brickOrder[19] = 13;
        			SlideTransition.brickOrder[20] = 18;
        			SlideTransition.brickOrder[21] = 17;
        			SlideTransition.brickOrder[22] = 16;
        			SlideTransition.brickOrder[23] = 11;
        			SlideTransition.brickOrder[24] = 12;
        		} else {
        			SlideTransition.brickOrder[0] = 4;
        			SlideTransition.brickOrder[1] = 3;
        			SlideTransition.brickOrder[2] = 2;
        			SlideTransition.brickOrder[3] = 1;
        			SlideTransition.brickOrder[4] = 0;
        			SlideTransition.brickOrder[5] = 5;
        			SlideTransition.brickOrder[6] = 10;
        			SlideTransition.brickOrder[7] = 15;
        			SlideTransition.brickOrder[8] = 20;
        			SlideTransition.brickOrder[9] = 21;
        			SlideTransition.brickOrder[10] = 22;
        			SlideTransition.brickOrder[11] = 23;
        			SlideTransition.brickOrder[12] = 24;
        			SlideTransition.brickOrder[13] = 19;
        			SlideTransition.brickOrder[14] = 14;
        			SlideTransition.brickOrder[15] = 9;
        			SlideTransition.brickOrder[16] = 8;
        			SlideTransition.brickOrder[17] = 7;
        			SlideTransition.brickOrder[18] = 6;
        			SlideTransition.brickOrder[19] = 11;
        			SlideTransition.brickOrder[20] = 16;
        			SlideTransition.brickOrder[21] = 17;
        			SlideTransition.brickOrder[22] = 18;
        			SlideTransition.brickOrder[23] = 13;
        			SlideTransition.brickOrder[24] = 12;
        		}
	            
	            break;
	        }
        	default:
        	    break;
        }

    }

    // Draws one frame of the transition; returns true once all frames are done
    public static boolean drawStep(Graphics renderer) {
        // Returns true without drawing once frame equals frameCount; for effect 1 that is the very
        // first call, so drawFrame does all the drawing.
        if(SlideTransition.frame == SlideTransition.frameCount) {
            return true;
        }
        else {
            switch(Resources.selectedCell) {
	            case 1: {
	                break;
	            }
	            case 2: {
                    if(Resources.slideDirection == 1) {
	                    // Direction 1 pushes the old slide left, with the new one following on its
	                    // right. Each frame moves both by a tenth of the width, 17 pixels for
	                    // width 176, so after 10 frames the new image is at x 6 and drawFrame
	                    // fills the rest.
	                    SlideTransition.offsetX = (SlideTransition.offsetX - (SlideTransition.nextImage.getWidth() / 10));
	                    renderer.drawImage(SlideTransition.sourceImage, SlideTransition.offsetX, 0, Graphics.TOP | Graphics.LEFT);
	                    renderer.drawImage(SlideTransition.nextImage, SlideTransition.offsetX + SlideTransition.nextImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
	                    SlideTransition.offsetX = (SlideTransition.offsetX + (SlideTransition.nextImage.getWidth() / 10));
	                    renderer.drawImage(SlideTransition.sourceImage, SlideTransition.offsetX, 0, Graphics.TOP | Graphics.LEFT);
	                    renderer.drawImage(SlideTransition.nextImage, SlideTransition.offsetX - SlideTransition.nextImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // Redrawn after the images because they paint over it.
                    if(Resources.pendingState == 6) {
                        Resources.drawMenuBar(renderer);
                    }

                    // Keys are latched on every frame, so a press during the animation is not lost
                    // when drawFrame restores the flags.
                    latchKeys();
                    break;
                }
                case 3: {
                    if(Resources.slideDirection == 1) {
	                    // Same as effect 2 along the vertical axis; direction 1 moves both slides
	                    // up.
	                    SlideTransition.offsetY = (SlideTransition.offsetY - (SlideTransition.nextImage.getHeight() / 10));
	                    renderer.drawImage(SlideTransition.sourceImage, 0, SlideTransition.offsetY, Graphics.TOP | Graphics.LEFT);
	                    renderer.drawImage(SlideTransition.nextImage, 0, SlideTransition.offsetY + SlideTransition.nextImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    else {
	                    SlideTransition.offsetY = (SlideTransition.offsetY + (SlideTransition.nextImage.getHeight() / 10));
	                    renderer.drawImage(SlideTransition.sourceImage, 0, SlideTransition.offsetY, Graphics.TOP | Graphics.LEFT);
	                    renderer.drawImage(SlideTransition.nextImage, 0, SlideTransition.offsetY - SlideTransition.nextImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }

                    latchKeys();
                    if(Resources.pendingState == 6) {
                        Resources.drawMenuBar(renderer);
                    }

                    break;
                }
                
                case 4: {
                    if(Resources.slideDirection == 1) {
                    	// Each strip shows the new image from its edge, offsetX - (strip + 1) *
                    	// cellWidth / 10, to the right border, so each lower strip leads the one
                    	// above by a tenth of the width. Once an edge is within that tenth of the
                    	// left border, the strip is shown whole.
                    	int strip = 0;
                    	
                        while(strip < 10) {
                        	if(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10 < SlideTransition.cellWidth / 10) {
                            	renderer.setClip(0, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                            }
                            else {
                            	renderer.setClip(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                            }
                            
                            renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            renderer.setClip(0, 0, SlideTransition.screenWidth, SlideTransition.screenHeight);
                            latchKeys();
                            ++strip;
                        }
                        // Trace for a 176-pixel-wide image and screen: offsetX starts at 352 and
                        // drops 17 per frame; in the last of 20 frames it is 29, every edge is
                        // below 17, and all strips are whole.
                        SlideTransition.offsetX -= SlideTransition.cellWidth / 10;
                        
                    } else {
                    	
                        // This direction clips one strip width starting at offsetX - (strip + 1) *
                        // cellWidth / 10, so the revealed part grows from the left with upper
                        // strips ahead. Once offsetX passes screenWidth - cellWidth / 5, every
                        // strip is shown whole.
                        int strip = 0;
                        while(strip < 10) {
                            if(SlideTransition.offsetX > Resources.screenWidth - SlideTransition.cellWidth / 5) {
                            	renderer.setClip(0, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                            }
                            else {
                            	renderer.setClip(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                            }
                            
                            renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            renderer.setClip(0, 0, SlideTransition.screenWidth, SlideTransition.screenHeight);
                            latchKeys();
                            ++strip;
                        }

                        // Trace for width 176: starting from -176, after 19 steps offsetX is 147,
                        // which exceeds 176 - 35 = 141, so the last frame draws every strip whole.
                        SlideTransition.offsetX += SlideTransition.cellWidth / 10;
                    }

                    if(Resources.pendingState == 6) {
                        Resources.drawMenuBar(renderer);
                    }

                    break;
                }
                case 5: {
                	
                    if(Resources.slideDirection == 1) {
                    int strip = 0;
                    	while(strip < 10) {
                    		// Strips 0 to 4 pull their edge back by strip + 1 tenths of the width,
                    		// and strips 5 to 9 by 11 - strip tenths. Strips 4 and 5 are therefore
                    		// shifted most and strips 0 and 9 least, giving the edge a point in
                    		// the middle.
                    		int stripCount = 10;
                    		
                            if(strip < 5) {
                                if(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10 < SlideTransition.cellWidth / 10) {
                                	renderer.setClip(0, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                }
                                else {
                                	renderer.setClip(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                }

                                latchKeys();
                                renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                                renderer.setClip(0, 0, SlideTransition.screenWidth, SlideTransition.screenHeight);
                            }
                            else {
                                if(SlideTransition.offsetX - (stripCount - strip + 1) * SlideTransition.cellWidth / 10 < SlideTransition.cellWidth / 10) {
                                	renderer.setClip(0, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                }
                                else {
                                	renderer.setClip(SlideTransition.offsetX - (stripCount - strip + 1) * SlideTransition.cellWidth / 10, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                }

                                latchKeys();
                                renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                                renderer.setClip(0, 0, SlideTransition.screenWidth, SlideTransition.screenHeight);
                            }

                            ++strip;
                    	}

                        // Trace for width 176: starting from 264, the last of 15 frames has
                        // offsetX 26, where strip 0's edge is 9 and strip 9's is -9, both below
                        // 17, so every strip is whole.
                        SlideTransition.offsetX -= SlideTransition.cellWidth / 10;
                    }
                    else {
                    	
                        int strip = 0;
                        while(strip < 10) {
                            int stripCount = 10;
                            if(strip < 5) {
                                // Strips whose edge is still past the right border are skipped. An
                                // edge within the last tenth of the screen shows the strip whole;
                                // otherwise the clip spans one strip width from the edge.
                                if(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10 <= Resources.screenWidth) {
                                    if(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10 > Resources.screenWidth - SlideTransition.cellWidth / 10) {
                                    	renderer.setClip(0, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                    }
                                    else {
                                    	renderer.setClip(SlideTransition.offsetX - (strip + 1) * SlideTransition.cellWidth / 10, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                    }

                                    latchKeys();
                                    renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    renderer.setClip(0, 0, SlideTransition.screenWidth, SlideTransition.screenHeight);
                                }
                            }
                            else if(SlideTransition.offsetX - (stripCount - strip + 1) * SlideTransition.cellWidth / 10 <= Resources.screenWidth) {
                                if(SlideTransition.offsetX - (stripCount - strip + 1) * SlideTransition.cellWidth / 10 > Resources.screenWidth - SlideTransition.cellWidth / 10) {
                                	renderer.setClip(0, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                }
                                else {
                                	renderer.setClip(SlideTransition.offsetX - (stripCount - strip + 1) * SlideTransition.cellWidth / 10, strip * SlideTransition.cellHeight, SlideTransition.cellWidth, SlideTransition.stripHeights[strip]);
                                }

                                latchKeys();
                                renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                                renderer.setClip(0, 0, SlideTransition.screenWidth, SlideTransition.screenHeight);
                            }

                            ++strip;
                        }

                        SlideTransition.offsetX += SlideTransition.cellWidth / 10;
                    }

                    if(Resources.pendingState == 6) {
                        Resources.drawMenuBar(renderer);
                    }

                    break;
                }
                
                case 6: {
                	
                    int step = SlideTransition.frame;
                    // Column is the index modulo columns and row the index divided by rows; both
                    // are 5, so index 13 is row 2, column 3, at x 3 * (screenWidth / 5).
                    SlideTransition.offsetX = (SlideTransition.brickOrder[step] % SlideTransition.columns * (SlideTransition.screenWidth / SlideTransition.columns));
                    SlideTransition.offsetY = (SlideTransition.brickOrder[step] / SlideTransition.rows * (SlideTransition.screenHeight / SlideTransition.rows));
                    // Cells in the last column and last row extend to the screen edge
                    if(!(SlideTransition.brickOrder[step] == 4) && !(SlideTransition.brickOrder[step] == 9) && !(SlideTransition.brickOrder[step] == 14) && !(SlideTransition.brickOrder[step] == 19)) {
                        if(SlideTransition.brickOrder[step] == 24) {
                        	renderer.setClip(SlideTransition.offsetX, SlideTransition.offsetY, SlideTransition.screenWidth - SlideTransition.offsetX, SlideTransition.screenHeight - SlideTransition.offsetY);
                        }
                        else if((SlideTransition.brickOrder[step] == 23) || (SlideTransition.brickOrder[step] == 22) || (SlideTransition.brickOrder[step] == 21) || (SlideTransition.brickOrder[step] == 20)) {
                        	renderer.setClip(SlideTransition.offsetX, SlideTransition.offsetY, SlideTransition.cellWidth, SlideTransition.screenHeight - SlideTransition.offsetY);
                        }
                        else {
                        	renderer.setClip(SlideTransition.offsetX, SlideTransition.offsetY, SlideTransition.cellWidth, SlideTransition.cellHeight);
                        }
                    }
                    else {
                    	renderer.setClip(SlideTransition.offsetX, SlideTransition.offsetY, SlideTransition.screenWidth - SlideTransition.offsetX, SlideTransition.cellHeight);
                    }

                    // The full image is drawn through the cell's clip, so only that cell changes;
                    // over 25 frames every cell is covered once.
                    renderer.drawImage(SlideTransition.nextImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    renderer.setClip(0, 0, SlideTransition.screenWidth, SlideTransition.screenHeight);
                    latchKeys();
                    if(Resources.pendingState == 6) {
                        Resources.drawMenuBar(renderer);
                    }
                    
                    break;
                }
                
                default:
                    break;
            }
        }

        // frame advances only on a drawn frame, so the call that returns true leaves it equal to
        // frameCount.
        ++SlideTransition.frame;
        return false;
    }

    /**
     * Origin and image are read back through the getters by HelpScreen.render to repaint the
     * current slide.
     */
    public static void setOrigin(int x, int y) {
        SlideTransition.originX = x;
        SlideTransition.originY = y;
    }

    public static void setImage(Image img) {
        SlideTransition.sourceImage = img;
    }

    public static void onSizeChanged(int w, int h) {
    }
}
