/*
 * MIDlet entry point: the constructor publishes the instance and creates the Resources object,
 * which startApp makes current before calling Resources.start. pauseApp forwards to
 * Resources.pause, and destroyApp drops Resources and clears the display. loadOptions and
 * saveOptions persist autoplaySeconds and selectedCell as two bytes in record 1 of the record
 * store named optn.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SlideShow extends MIDlet {
    public static Resources resources;
    public static SlideShow instance;
    public static boolean exitRequested=false;
    public SlideShow() {
    	// instance is assigned before Resources is constructed, so it is already set during that
    	// construction.
    	instance = this;
        resources = new Resources();
    }

    protected void destroyApp(boolean unconditional) {
    	resources = null;
    	Display.getDisplay(this).setCurrent(null);
    }

    public static final void loadOptions() {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore("optn", true);
            if(store.getNumRecords() == 0) {
                // Default options: speed 3, effect 1
                data = new byte[2];
                data[0] = 3;
                data[1] = 1;
                store.addRecord(data, 0, data.length);
            }
            else {
                // Record ids start at 1, so this is the record added on first run.
                data = store.getRecord(1);
            }

            Resources.autoplaySeconds = data[0];
            Resources.selectedCell = data[1];
            // Any failure, such as a store error or a record shorter than two bytes, is swallowed
            // by the catch, which closes the store if it was opened.
            store.closeRecordStore();
            store = null;
            System.gc();
        }
        catch(Exception ignored) {
            try {
                if(store != null) store.closeRecordStore();
            }
            catch(Exception e) {
            }
        }
    }

    protected void pauseApp() {
    	Resources.pause();
    }

    public static final void saveOptions() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("optn", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Each value is kept as one byte and read back signed, so only values from -128 to 127
            // survive a save and load unchanged.
            out.writeByte(Resources.autoplaySeconds);
            out.writeByte(Resources.selectedCell);
            byte[] data = bytes.toByteArray();
            out.close();
            // The first save adds the record; later saves overwrite record 1 in place.
            if(store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        }
        catch(Exception ignored) {
            try {
                if(store != null) store.closeRecordStore();
            }
            catch(Exception e) {
            }
        }
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(resources);
        Resources.start();
    }    
}
