/*
 * Writes Java-serialized objects to named files in the app cache directory and reads them back,
 * using one shared instance created on the first getInstance call. A save replaces the whole file.
 * Any I/O or deserialization error is only logged, so loadCache returns null both for a missing
 * file and for one that cannot be read.
 */
package net.ixleria.koolearndownlodlib.db;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@Deprecated
public class IxleriaCacheFileHelper {
    private static final String TAG = "IxleriaCacheFileHelper";

    private static IxleriaCacheFileHelper mInstance;
    private Context context;

    private IxleriaCacheFileHelper() {
        // prevent external instantiation
    }

    private IxleriaCacheFileHelper(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized IxleriaCacheFileHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IxleriaCacheFileHelper(context);
        }
        return mInstance;
    }

    public void checkCacheFile() {
    }

    private void saveCache(String fileName, Object data) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        File file = new File(context.getCacheDir(), fileName);
        try {
            // The false flag opens the file for overwriting, so each save fully replaces the
            // object stored under that name.
            fos = new FileOutputStream(file, false);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.flush();
        } catch (Exception ec) {
            Log.v(TAG, ec.toString());
        } finally {
            try {
                // The object stream is closed before the file stream it wraps. Errors while
                // closing are logged, not rethrown.
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                Log.v(TAG, e.toString());
            }
        }
    }

    public Object loadCache(String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        File file = new File(context.getCacheDir(), fileName);
        if (!file.exists()) {
            return null;
        } else {
            Object data = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                // The object comes back typed as Object, so callers must cast it to the type that
                // was saved. An unknown class or a corrupt stream goes to the catch below, which
                // returns null.
                data = ois.readObject();
                ois.close();
                fis.close();

            } catch (Exception ec) {
                Log.v(TAG, ec.toString());
                data = null;

            } finally {
                try {
                    if (ois != null)
                        ois.close();
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    Log.v(TAG, e.toString());
                }
            }
            return data;
        }
    }
}
