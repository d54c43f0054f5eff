/*
 * Stores one object in an app-private file using Java serialization and reads it back by the same
 * file name. Both methods catch every exception, print its stack trace and carry on, so callers
 * see a failure only as getObject returning null.
 */
package valledor.com.netbasestation.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectSaveUtils {
    /**
     * MODE_PRIVATE replaces any earlier contents of the file before writing starts, so if
     * writeObject throws (for example on a non-serializable object) the error is printed and the
     * file is left truncated.
     */
    public static void saveObject(Context context,String userFile,Object object){
        ObjectOutputStream objectOutputStream = null;
        OutputStream outputStream = null;

        try {
            outputStream = context.openFileOutput(userFile, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try {
                if (objectOutputStream != null)
                    objectOutputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the deserialized object, which the caller must cast, or null when the file is
     * absent, unreadable or holds a class that cannot be resolved.
     */
    public static Object getObject(Context context, String userFile) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(userFile);
            ois = new ObjectInputStream(fis);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
