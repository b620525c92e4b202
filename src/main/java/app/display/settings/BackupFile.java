/*
 * Gathers what one settings backup needs: the context it was made with, two file descriptors that
 * other code opens and stores here, and a target path. preparePath must run before path is read,
 * because path stays null until then.
 */
package app.display.settings;

import android.content.Context;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The backup's file: its context, the descriptors opened for it, and, from preparePath(), the
 * path of the new file in Documents for systems below API 29.
 */
public final class BackupFile {
    public final Context context;
    public ParcelFileDescriptor firstDescriptor;
    public ParcelFileDescriptor secondDescriptor;
    public String path;

    public BackupFile(Context context) {
        this.context = context;
    }

    public void preparePath() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Veltrano Player Backups");
        folder.mkdirs();
        // The timestamp runs down to the second and uses the default locale, so two backups made
        // within the same second get the same name.
        String name = "Veltrano PlayerHDRBACKUP" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".xml";
        path = new File(folder, name).getPath();
    }
}
