/*
 * Holds one public flag per key the program polls; setKeyState sets and clears these flags from a
 * Canvas key event. Screens read the flags, and some clear a flag once they have acted on it. The
 * two soft keys are matched by raw key code before anything else, and all other keys by the canvas
 * game action or a keypad digit constant. Unmatched keys change only anyKey and lastKeyCode.
 */
import javax.microedition.lcdui.Canvas;

public class KeyState {
    /**
     * Set by any press and never cleared in this class.
     */
    public static boolean anyKey;
    public static boolean key0;
    public static boolean keyLeft;
    public static boolean key1;
    public static boolean key3;
    public static boolean key7;
    public static boolean key9;
    public static boolean keyDown;
    public static boolean keyFire;
    /**
     * Code of the latest press; any release sets it to 0, even the release of a different key.
     */
    public static int lastKeyCode;
    public static boolean leftSoftPressed;
    /**
     * Raw codes compared with keyCode before getGameAction is called; they are public and not
     * final, so other code may assign them.
     */
    public static int leftSoftKeyCode;
    public static boolean keyPound;
    public static boolean keyRight;
    public static boolean keyStar;
    public static boolean keyUp;
    public static boolean rightSoftPressed;
    public static int rightSoftKeyCode;

    static {
        KeyState.keyLeft = false;
        KeyState.keyUp = false;
        KeyState.keyRight = false;
        KeyState.keyFire = false;
        KeyState.keyDown = false;
        KeyState.key0 = false;
        KeyState.key3 = false;
        KeyState.key1 = false;
        KeyState.key9 = false;
        KeyState.key7 = false;
        KeyState.leftSoftPressed = false;
        KeyState.rightSoftPressed = false;
        KeyState.keyPound = false;
        KeyState.keyStar = false;
        KeyState.lastKeyCode = 0;
        KeyState.leftSoftKeyCode = -6;
        KeyState.rightSoftKeyCode = -7;
    }

    public static final void setKeyState(int keyCode,
	    							 boolean pressed, Canvas canvas) {
    	
       int keyGameState;
       KeyState.lastKeyCode = keyCode;
       if (pressed) {
           KeyState.anyKey = true;
       } else {
           KeyState.lastKeyCode = 0;
       }
  
       // Soft keys return early, so their codes never reach getGameAction and never set a
       // game-action flag.
       if (keyCode == leftSoftKeyCode) {
           KeyState.leftSoftPressed = pressed;
       	   return;
       } else if (keyCode == rightSoftKeyCode) {
           KeyState.rightSoftPressed = pressed;
       	   return;       	   
       } else {
    	 keyGameState = canvas.getGameAction(keyCode); 
       }
       
       // Each key matches its game action or its keypad digit, so both the arrow keys and
       // 2/4/6/8/5 work. The first match wins.
       if (keyGameState == Canvas.UP || (keyCode == Canvas.KEY_NUM2) ) {
           KeyState.keyUp = pressed;
       } else if (keyGameState == Canvas.LEFT || (keyCode == Canvas.KEY_NUM4) ) {
           KeyState.keyLeft = pressed;
       } else if (keyGameState == Canvas.RIGHT || (keyCode == Canvas.KEY_NUM6) ) {
           KeyState.keyRight = pressed;
       } else if (keyCode == Canvas.KEY_NUM0) {
           KeyState.key0 = pressed;
       } else if (keyGameState == Canvas.DOWN || (keyCode == Canvas.KEY_NUM8) ) {
           KeyState.keyDown = pressed;
       } else if (keyGameState == Canvas.FIRE || (keyCode == Canvas.KEY_NUM5) ) {
           KeyState.keyFire = pressed;
       } else if (keyCode == Canvas.KEY_NUM3) {
           KeyState.key3 = pressed;
       } else if (keyCode == Canvas.KEY_NUM1) {
           KeyState.key1 = pressed;
       } else if (keyCode == Canvas.KEY_NUM7) {
           KeyState.key7 = pressed;
       } else if (keyCode == Canvas.KEY_NUM9) {
           KeyState.key9 = pressed;
       } else if (keyCode == Canvas.KEY_POUND) {
           KeyState.keyPound = pressed;
       } else if (keyCode == Canvas.KEY_STAR) {
           KeyState.keyStar = pressed;
       }  
    }
}
