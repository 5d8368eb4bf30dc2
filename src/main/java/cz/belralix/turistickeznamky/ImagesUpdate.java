/*
 * Downloads the image files of every collected stamp type into a folder per type under the app's
 * storage directory, reporting progress to an optional listener. update takes the types from
 * zdb.getTypyZnamkySbiram, reads each type's file list through a cursor, skips files that already
 * exist and are non-empty, and fetches the rest by URL. It returns 0 when every file went through,
 * 1 when there is no directory or no collected type, and 2 when at least one download failed. Only
 * a result of 0 stores the image data version through vd.ulozVerziDatObr.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.database.Cursor;

import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagesUpdate {

    /**
     * Receives a whole percent from 0 to 100 and a status text, called on whatever thread runs
     * update.
     */
    public interface ImagesUpdateProgressChangedListener {
        void onProgressChanged(int progress, String text);
    }

    private final Context context;
    /**
     * May be null; every call to it is guarded.
     */
    private final ImagesUpdateProgressChangedListener progressChangedListener;

    public ImagesUpdate(Context context, ImagesUpdateProgressChangedListener progressChangedListener) {
        this.context = context;
        this.progressChangedListener = progressChangedListener;
    }

    /**
     * With updateObrOnly true, only types whose id appears in vd.ktereJeTrebaAktualizovatObr are
     * downloaded; with false, every collected type is processed.
     */
    public int update(ZnamkyDB zdb, VerzeDat vd, boolean updateObrOnly) {
        int updateResult = 0;

        File directory = Utils.initSdDir(context);

        // jistota
        if (directory == null) {
            return 1;
        }

        ArrayList<TypZnamkyModel> obrDownload = zdb.getTypyZnamkySbiram();
        ArrayList<Integer> aktualizovatIds = vd.ktereJeTrebaAktualizovatObr();

        if (obrDownload.size() > 0) {
            // Each type gets an equal share of 100. With 4 types that is 25 each, and a type with
            // 50 images advances 0.5 per image; a type that is skipped adds its whole share at
            // once.
            double partProgress = 100.0 / obrDownload.size();
            double currentProgress = 0;

            for (TypZnamkyModel obrItem : obrDownload) {
                File typFile = null;

                if (progressChangedListener != null) {
                    progressChangedListener.onProgressChanged(
                            (int) currentProgress,
                            context.getString(R.string.stazeni_obrazku_stahuji, obrItem.getNazev())
                    );
                }

                final Cursor cObrazky = zdb.getSeznamObrazku(obrItem.getId());

                // The id is cast to int because aktualizovatIds holds Integer values, and a Long
                // would never match in contains.
                if (cObrazky != null && (!updateObrOnly ||
                        aktualizovatIds.contains((int) obrItem.getId()))) {
                    // The type folder is created under the storage directory before any of its
                    // files are saved.
                    typFile = new File(directory + "/" + obrItem.getObrCesta() + "/");
                    FileUtils.mkdir(typFile);

                    boolean retVal = true;
                    int countToDownload = 0, stahnutoNovych = 0, stahnutoExistujicich = 0;

                    if (cObrazky.moveToFirst()) {
                        countToDownload = cObrazky.getCount();
                        double partPartProgress = partProgress / countToDownload;

                        while (!cObrazky.isAfterLast()) {
                            currentProgress += partPartProgress;

                            File obrFile = new File(typFile, cObrazky.getString(
                                    cObrazky.getColumnIndex("Soubor")));

                            // zkontrolujeme, že existuje soubor, pokud ano, neřeší se, pokud ne,
                            // musíme ho stáhnout
                            if (obrFile.exists() && obrFile.length() > 0) {
                                // Only every 100th skipped file triggers a report, which keeps
                                // listener calls few when most files already exist.
                                stahnutoExistujicich++;

                                if ((stahnutoExistujicich % 100) == 0
                                        && progressChangedListener != null) {
                                    progressChangedListener.onProgressChanged(
                                            (int) currentProgress,
                                            context.getString(R.string.stazeni_obrazku_stahuji,
                                                    obrItem.getNazev() + " ("
                                                            + (stahnutoExistujicich + stahnutoNovych)
                                                            + "/" + countToDownload + ")")
                                    );
                                }

                                cObrazky.moveToNext();

                                continue;
                            }

                            // A failed download does not stop the loop, so the remaining files are
                            // still fetched.
                            retVal = FileUtils.saveFileFromUrl(obrFile, cObrazky.getString(
                                    cObrazky.getColumnIndex("Url")));

                            if (!retVal) {
                                // pokud by došlo k chybě při stahování, bude se to stahovat příště
                                updateResult = 2;
                            } else {
                                ++stahnutoNovych;

                                // Every 5th new download is reported, with the text showing files
                                // handled out of countToDownload.
                                if ((stahnutoNovych % 5) == 0
                                        && progressChangedListener != null) {
                                    progressChangedListener.onProgressChanged(
                                            (int) currentProgress,
                                            context.getString(R.string.stazeni_obrazku_stahuji,
                                                    obrItem.getNazev() + " ("
                                                            + (stahnutoExistujicich + stahnutoNovych)
                                                            + "/" + countToDownload + ")")
                                    );
                                }
                            }

                            cObrazky.moveToNext();
                        }
                    }
                } else {
                    currentProgress += partProgress;
                }

                // The cursor is closed after each type in both branches.
                if (cObrazky != null) {
                    cObrazky.close();
                }
            }
        } else {
            updateResult = 1;
        }

        // po požadavku na stažení kompletně, ukládáme stažené čísla
        if (updateResult == 0) {
            vd.ulozVerziDatObr();
        }

        return updateResult;
    }
}
