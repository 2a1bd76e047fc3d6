package net.seltara.smartsuite;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the app's private files, one file a name.
 */
public class ObjectStore {

    /**
     * Returns null when nothing was stored under the name.
     */
    public static Object read(Context context, String name) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (FileNotFoundException e) {
            return null;
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    public static void write(Context context, Object object, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            AppLog.error("ObjectStore", "Could not write " + name + ": " + e);
        }
    }
}
