/*
 * Moves each recording out of the shared gpslocation.db into its own database file in the output
 * folder, named after the video with a .INF extension. For each header row it copies the header,
 * creates the track table in the new file, copies every track row across, and then drops the old
 * track table and deletes the old header row. The old header table is emptied only after every row
 * has been moved. The whole migration runs synchronously inside the constructor.
 */
package com.application.dps.freetravelercamera;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

public class MigrateDataToNewSolution extends Activity{

    /**
     * Name of the old shared database file, opened through SQLiteOpenHelper like any other name.
     */
    private static final String EXISTING_DBNAME = "gpslocation.db";
    private final Context mycontext;

    public MigrateDataToNewSolution(Context ParentContext, int OutputType){
        this.mycontext=ParentContext;
        // Migration finishes, or stops on its first exception, before the constructor returns.
        MigrateData(OutputType);
    }

    public void MigrateData(int OutputType)
    {
        Common CommonFunc = new Common();
        // The path is joined directly to the file name below, so it must already end with a
        // separator.
        String strOutputPath = CommonFunc.getOutputPath(OutputType);

        // Opening this also creates gpslocation.db and an empty reclist when they are absent, so a
        // device with no old data takes the zero-row branch.
        GPSDatabase dbhead = new GPSDatabase(mycontext, EXISTING_DBNAME);

        Cursor cursorHeader = dbhead.getAllHeader();
        int RecCount = cursorHeader.getCount();

        if (RecCount > 0) {
            // Set only once the loop completes; the finally block uses it to decide whether to
            // clear the old header table.
            boolean bAllMoved = false;

            try {
                String strFilesPath="";
                String strHistLogsNewDBName;

                cursorHeader.moveToFirst();

                for (int nCount=0;nCount<cursorHeader.getCount();nCount++){

                    String strFileName = cursorHeader.getString(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_FILENAME));
                    // Keeps the text from "VDO_" onward, then swaps the extension; for example,
                    // ".../VDO_1.MP4" becomes "VDO_1.MP4" and then "VDO_1.INF". A name without
                    // "VDO_" makes indexOf return -1, substring throws, and the catch below ends
                    // the loop.
                    strFileName = strFileName.substring(strFileName.indexOf("VDO_"));
                    strHistLogsNewDBName = strFileName.substring(0, strFileName.length()-4) + ".INF";

                    strFilesPath = strOutputPath + strHistLogsNewDBName;
                    System.out.println("File path("+nCount+"/"+RecCount+"): "+strFilesPath);

                    String Filename,StartRec,EndRec,TableName;
                    int ShowLo,ShowSp,ShowDt,ShowRT,ShowRS,ShowMap;
                    String SourceAddr,DestAddr;
                    double SourceLat,SourceLng,DestLat,DestLng;

                    Filename = cursorHeader.getString(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_FILENAME));
                    StartRec = cursorHeader.getString(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_STARTREC));
                    EndRec = cursorHeader.getString(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_ENDREC));
                    TableName = cursorHeader.getString(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_TBNAME));
                    ShowLo = cursorHeader.getInt(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SHOW_LOCATION));
                    ShowSp = cursorHeader.getInt(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SHOW_SPEED));
                    ShowDt = cursorHeader.getInt(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SHOW_DISTANCE));
                    ShowRT = cursorHeader.getInt(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SHOW_REC_TIME));
                    ShowRS = cursorHeader.getInt(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SHOW_REC_SEC));
                    ShowMap = cursorHeader.getInt(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SHOW_MAP));
                    SourceAddr = cursorHeader.getString(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SOURCE_ADDRNAME));
                    SourceLat = cursorHeader.getDouble(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SOURCE_LAT));
                    SourceLng = cursorHeader.getDouble(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_SOURCE_LNG));
                    DestAddr = cursorHeader.getString(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_DEST_ADDRNAME));
                    DestLat = cursorHeader.getDouble(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_DEST_LAT));
                    DestLng = cursorHeader.getDouble(cursorHeader.getColumnIndex(GPSDatabase.RECINFO_COL_DEST_LNG));

                    System.out.println("Table name: " + TableName);
                    // Each recording gets its own database file at the built path, which also gets
                    // its own empty reclist before the header is inserted.
                    GPSDatabase newdbhead = new GPSDatabase(mycontext, strFilesPath);
                    // The boolean results of these inserts are not checked, so a failed copy does
                    // not stop the loop.
                    newdbhead.insertRowHead(Filename,StartRec,EndRec,TableName,ShowLo,ShowSp,ShowDt,ShowRT,ShowRS,ShowMap,SourceAddr,SourceLat,SourceLng,DestAddr,DestLat,DestLng);

                    newdbhead.createGPSTrackingDetail(TableName);
                    // Read from the old file; getAllDetail drops latitude and longitude from its
                    // query when the old table lacks them.
                    Cursor cursorLocation = dbhead.getAllDetail(TableName);
                    cursorLocation.moveToFirst();
                    // Older tables have no latitude/longitude columns; their rows move without them.
                    int nLatIndex = cursorLocation.getColumnIndex(GPSDatabase.TRACKINFO_COL_LOCATION_LAT);
                    int nLngIndex = cursorLocation.getColumnIndex(GPSDatabase.TRACKINFO_COL_LOCATION_LNG);

                    for (int jCount=0;jCount<cursorLocation.getCount();jCount++){
                        String Location = cursorLocation.getString(cursorLocation.getColumnIndex(GPSDatabase.TRACKINFO_COL_LOCATION));
                        String Speed = cursorLocation.getString(cursorLocation.getColumnIndex(GPSDatabase.TRACKINFO_COL_SPEED));
                        String Distance = cursorLocation.getString(cursorLocation.getColumnIndex(GPSDatabase.TRACKINFO_COL_DISTANCE));
                        String RecordTime = cursorLocation.getString(cursorLocation.getColumnIndex(GPSDatabase.TRACKINFO_COL_REC_TIME));
                        String RecordSec = cursorLocation.getString(cursorLocation.getColumnIndex(GPSDatabase.TRACKINFO_COL_REC_SEC));
                        // A null here reaches insertRowDetails, which stores it as the text
                        // "null".
                        String nLatitude = nLatIndex < 0 ? null : cursorLocation.getString(nLatIndex);
                        String nLongitude = nLngIndex < 0 ? null : cursorLocation.getString(nLngIndex);

                        newdbhead.insertRowDetails(TableName,Location,Speed,Distance,RecordTime,RecordSec,nLatitude,nLongitude);
                        cursorLocation.moveToNext();
                    }

                    cursorLocation.close();
                    // The old track table and header row are removed only after their rows are
                    // copied, so an exception during the copy leaves this recording in the old
                    // file.
                    dbhead.dropTable(TableName);
                    dbhead.deleteHead(TableName);
                    // Advances to the next header row only after this one is fully handled,
                    // keeping the cursor in step with nCount.
                    cursorHeader.moveToNext();

                }
                bAllMoved = true;

            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                // Each moved recording's header row is already gone; the rest are cleared only
                // when the loop finished, so a stop partway keeps the recordings not yet moved.
                cursorHeader.close();
                if (bAllMoved) {
                    dbhead.dropHead();
                }
                dbhead.close();
            }
        } else {
            // Nothing to move, so both the cursor and the database are closed and the old file is
            // left as it is.
            cursorHeader.close();
            dbhead.close();
        }

    }
}
