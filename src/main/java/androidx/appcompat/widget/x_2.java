package androidx.appcompat.widget;

import android.content.Context;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The backup's file: a holds the context, b and c the descriptors opened for it, and e() works out
 * e, the path of the new file in Documents for systems below API 29.
 */
public final class x_2 {
    public final Object a;
    public ParcelFileDescriptor b;
    public ParcelFileDescriptor c;
    public Object e;

    public x_2(Context context) {
        a = context;
    }

    public void e() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Veltrano Player Backups");
        folder.mkdirs();
        String name = "Veltrano PlayerHDRBACKUP" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".xml";
        e = new File(folder, name).getPath();
    }
}
