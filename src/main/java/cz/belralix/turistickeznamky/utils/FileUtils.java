/*
 * Handles file chores on external storage: it tests whether a path can be written, creates and
 * deletes files and folders, measures and formats sizes, copies files and downloads a URL into a
 * file. The writing methods call isWritable first, and it may briefly create and then delete the
 * target to test it. getDataSDPath gives the data folder: the path from SettingsActivity when it
 * is usable, or else the app folder on primary external storage. Exceptions from file and network
 * calls are caught and printed or logged, and the caller gets false or null.
 */
package cz.belralix.turistickeznamky.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cz.belralix.turistickeznamky.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/*
 * Zajistuje povolenosti ke cteni a psani do vnejsi (zejmena kvuli dostatku mista a dostupnosti z venku) pameti.
 * Statuje, zda oprativni system umoznuje pouzivani nahradniho uloziste (a kam se toto uloziste uklada).
 *
 */
public class FileUtils {

    /**
     * Log tag for the messages written by deleteInFolder and copyFile.
     */
    private static final String FILE_UTILS_TAG = "FileUtils";



    // hide default constructor
    private FileUtils() {
        // Throwing also stops instantiation through reflection, so the class stays a holder of
        // static helpers.
        throw new UnsupportedOperationException();
    }




    /**
     * isWritable deletes a file that its probe created, so createNewFile then finds the path free.
     * A file that already existed makes createNewFile, and so this method, return false. An
     * IOException is printed and also gives false.
     */
    public static boolean createFile(final File filePath) {
        if (FileUtils.isWritable(filePath)){
            try {
                if (filePath.createNewFile()){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;
    }



    /**
     * Counts as success when the file was deleted or is absent afterwards, so a missing path
     * returns true. False means the path still exists.
     */
    public static boolean deleteFile(final File filePath) {
        boolean vysledek = false;

        if (filePath.delete()){
            vysledek = true;
        } else if (!filePath.exists()){
            vysledek = true;
        }
        return vysledek;
    }



    /**
     * Empties dir but never removes dir itself. Files go through deleteFile. Subfolders are
     * skipped unless recursive is true; in that case each one is emptied first and then removed by
     * rmdir, which deletes only empty folders. A failed entry is logged and makes the result
     * false, but the loop goes on. A null listing, when dir is missing or unreadable, returns
     * true.
     */
    public static boolean deleteInFolder(final File dir, final boolean recursive) {
        boolean vysledek = true;

        String[] filesInFolder = dir.list();
        boolean vysledekDeleteInFolder, vysledekRmDir, vysledekDeleteFname;

        if (filesInFolder != null) {
            for (String fname : filesInFolder) {
                File fullPathFile = new File(dir, fname);
                if (fullPathFile.isDirectory()) {
                    if (recursive) {
                        vysledekDeleteInFolder = FileUtils.deleteInFolder(fullPathFile, true);
                        vysledekRmDir = FileUtils.rmdir(fullPathFile);
                        // A subfolder counts as removed only when both the emptying and the rmdir
                        // succeeded.
                        vysledekDeleteFname = vysledekDeleteInFolder & vysledekRmDir;
                    } else {
                        continue;
                    }
                } else {
                    vysledekDeleteFname = FileUtils.deleteFile(fullPathFile);
                }
                if (!vysledekDeleteFname) {
                    Log.w(FILE_UTILS_TAG, "Failed to delete file" + fname);
                    vysledek = false;
                }
            }
        }
        return vysledek;
    }

    public static String formatFileSize(final Context context, final long size) {
        return formatFileSize(context, size, 1);
    }

    public static String formatFileSize(final Context context, final long size, final int decimalPlaces) {
        final int zakladDekPlaces = 0;
        int decimalPlacesPom;
        // A negative decimalPlaces falls back to zero places.
        if (decimalPlaces < 0) {
            decimalPlacesPom = zakladDekPlaces;
        } else {
            decimalPlacesPom = decimalPlaces;
        }

        // Sizes below 1024, negatives included, print as whole bytes, for example "512 B".
        if (size < 1024) {
            return size + " B";
        }
        String unit = "";
        double valuePom = size;
        // z is the floor of log base 1024 of size. For 1536, log(1536)/log(1024) is about 1.06, so
        // z is 1, and 1536/1024 prints as "1.5 KB" with one decimal place.
        int z = (int) (Math.log(valuePom) / Math.log(1024));
        // size is at least 1024 here, so z is at least 1 and charAt(z-1) starts at K; the largest
        // long gives z 6, which is E. The locale from the context configuration sets the decimal
        // separator.
        unit += "KMGTPE".charAt(z-1);
        //noinspection DefaultLocale
        return String.format(context.getResources().getConfiguration().locale, "%." + decimalPlacesPom + "f %sB",
                valuePom / Math.pow(1024, z), unit);

    }

    /**
     * Returns the configured path when it is not "0" and its volume reports MEDIA_MOUNTED.
     * Otherwise it returns getDefaultDataSDPath, which is null when primary storage is not
     * mounted.
     */
    public static File getDataSDPath(final Context context) {
        File cestaSD;
        String nastSDPath = SettingsActivity.getSDPath(context);
        cestaSD = new File(nastSDPath);
        if (!nastSDPath.equals("0")) {
            if (FileUtils.isExternalStorageWritable(cestaSD)) {
                return cestaSD;
            }
        }
        return FileUtils.getDefaultDataSDPath();
    }


    /**
     * Names the app's files folder under the primary external storage root without creating it.
     * The result is null in any state other than MEDIA_MOUNTED, read-only included.
     */
    public static File getDefaultDataSDPath() {
        File cestaSM;
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            String DATADIR = "/Android/data/cz.belralix.turistickeznamky/files";
            cestaSM = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DATADIR);
            return cestaSM;
        } else {
            return null;
        }
    }

    /**
     * Walks breadth-first. The queue starts with the folder; each pass lists one folder, adds
     * child.length() for every entry, folder entries included, and queues child folders. A null or
     * missing path gives 0 and a plain file gives its own length. Folders that vanish or cannot be
     * listed are skipped.
     */
    public static long getFileSize(final File fileOrDirectory) {
        long length = 0;
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                List<File> to_process = new LinkedList<>();
                to_process.add(fileOrDirectory);
                while (!to_process.isEmpty()) {
                    File dir = to_process.remove(0);
                    if (!dir.exists()) {
                        continue;
                    }
                    File[] children = dir.listFiles();
                    if (children == null) {
                        continue;
                    }
                    for(File child:children) {
                        length += child.length();
                        if (child.isDirectory()) {
                            to_process.add(child);
                        }
                    }
                }

            } else {
                length = fileOrDirectory.length();
            }
        }
        return length;
    }

    // zjisti, jestli lze pouzit nahradni pamet
    public static boolean isExternalStorageWritable(Context context) {
        // Tests the mount state of whichever folder getDataSDPath picked; a null pick gives false.
        return isExternalStorageWritable(FileUtils.getDataSDPath(context));
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only, removed or unknown states of the volume holding
     * datapath give false.
     */
    private static boolean isExternalStorageWritable(final File datapath){
        if (datapath == null ){
            return false;
        }
        String state = Environment.getExternalStorageState(datapath);
        return state.equals(Environment.MEDIA_MOUNTED);
    }



    /**
     * Opens the path in append mode, which keeps existing content but creates the file if it is
     * absent. A FileNotFoundException, for example for a directory or a missing parent folder,
     * gives false. After the open, canWrite supplies the answer, and a file this call created is
     * deleted again.
     */
    public static boolean isWritable(final File file_path) {

        boolean vysledek = false;

        boolean existovalPredtim = file_path.exists();

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file_path, true);
        }
        catch (FileNotFoundException e) {
            return false;
        }
        try {
            fos.close();
        }
        catch (IOException e) {
            /*ignore*/
        }

        vysledek = file_path.canWrite();

        if (existovalPredtim == false) { // soubor v prubehu tohoto callu vytvoren -> je potreba smazat (pokud nebyl vytvoren predtim)
            FileUtils.deleteFile(file_path);
        }

        return vysledek;
    }


    // vrati true, pokud se slozka podarilo vytvorit nebo jiz existuje
    public static boolean mkdir(final File dir) {
        // An existing path counts only if it is a directory. File.mkdir creates a single level, so
        // the parent must already exist.
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdir();
    }

    // vrati true, pokud slozka neexistuje nebo byla prazdna a byla smazana
    public static boolean rmdir(final File dir) {
        // A missing folder counts as removed and a plain file gives false. A null listing from an
        // unreadable folder counts as empty, and the delete is tried anyway.
        boolean vysledek = true;
        if (!dir.exists()) {
            return vysledek;
        } else if (!dir.isDirectory()) {
            return false;
        }
        // Zjisti jestli je slozka prazdna
        String[] adrrFiles = dir.list();
        if (adrrFiles != null && adrrFiles.length >0 ) {
            return false;
        }
        vysledek = dir.delete();
        if (vysledek) {
            return vysledek;
        } else {
            return (!dir.exists());
        }
    }




    // stahni soubor z url
    public static boolean saveFileFromUrl(final File fileToDownload, final String urlStr) {
        boolean result = false;
        HttpURLConnection httpUrlConnection = null;
        OutputStream fos = null;
        // smazat stays true until the whole body has been copied. The finally block then deletes
        // the target on any failure, an unwritable target included, even when the file existed
        // before the call.
        boolean smazat = true;

        try {

            httpUrlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.connect();

            // An HTTP error status makes getInputStream throw an IOException, so a catch block
            // runs before the target is opened.
            InputStream is = httpUrlConnection.getInputStream();
            // The target is opened, which truncates it, only when isWritable passes. Otherwise fos
            // stays null and the result stays false.
            if (isWritable(fileToDownload)) {
                fos = new FileOutputStream(fileToDownload);
            }

            byte[] buffer = new byte[4096];
            int bytesRead;
            if (fos != null) {
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
                // bytes is written as it arrives.
                while ((bytesRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
                result = true;
                smazat = false;
            }

            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }

        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            result = false;
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            result = false;
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        } catch (ProtocolException pe) {
            pe.printStackTrace();
            result = false;
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = false;
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            if (smazat) {
                deleteFile(fileToDownload);
            }
        }
        return result;
    }


    /**
     * Copies zdroj into cil through file channels and truncates cil when it opens it. When
     * isWritable(cil) fails, nothing is opened and the result is false. success turns true once
     * transferTo returns; an IOException such as a missing zdroj is logged and leaves it false.
     */
    public static boolean copyFile(final File zdroj, final File cil) {

        boolean success=false;
        FileInputStream zdrojStream = null;
        FileOutputStream cilStream = null;
        FileChannel zdrojChannel = null, cilChannel = null;

        try {
            if (FileUtils.isWritable(cil)) {
                zdrojStream = new FileInputStream(zdroj);
                cilStream = new FileOutputStream(cil);
                zdrojChannel = zdrojStream.getChannel();
                cilChannel = cilStream.getChannel();
                zdrojChannel.transferTo(0, zdrojChannel.size(), cilChannel);
                success = true;

                try {
                    zdrojStream.close();
                } catch (IOException e) {
                    //ignore
                }
                try {
                    cilStream.close();
                } catch (IOException e) {
                    //ignore
                }
                try {
                    zdrojChannel.close();
                } catch (IOException e) {
                    //ignore
                }
                if (cilChannel!= null) {
                    try {
                        cilChannel.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }
        }
        catch (IOException e) {
            Log.e(FILE_UTILS_TAG, "Error when copying file from " + zdroj.getAbsolutePath() +
                    " to " + cil.getAbsolutePath(), e);
        } finally {
            // Closes each resource again, which covers an exception that skipped the closes inside
            // the try block.
            if (zdrojStream != null) {
                try { zdrojStream.close(); }
                catch (IOException e) { /* ignore */ }
            }
            if (cilStream != null) {
                try { cilStream.close(); }
                catch (IOException e) { /* ignore */ }
            }
            if (zdrojChannel != null) {
                try { zdrojChannel.close(); }
                catch (IOException e) { /* ignore */ }
            }
            if (cilChannel != null) {
                try { cilChannel.close(); }
                catch (IOException e) { /* ignore */ }
            }
        }
        return success;
    }

}
