/*
 * Runs one XML import or export per start command, then calls stopSelf for that start id; it
 * offers no binding. An import parses the XML into launcher data, converts the stored motion
 * speeds, and then imports wallpapers. An export writes the MultipleUser.db data to
 * HoneywellLauncher.xml under the given path and exports wallpapers. It then broadcasts
 * exportxmlfinished with the result, and on success asks the media scanner to index the file.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.DatabaseHelper;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.honeywelllauncher.util.XmlExporter;
import com.honeywell.tools.honeywelllauncher.util.XmlParser;

import java.io.File;

public class XmlImportExportService extends Service {

    private final String TAG = "XmlEporterImportService";
    private Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Entering the foreground here matches the startForegroundService calls made by the
        // receiver.
        Utils.startForegroundWithNotification(this, getApplicationContext());
        mContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.d(TAG, "onStartCommand");
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if ("import".equals(type)) {
                String xmlData = intent.getStringExtra("xmldata");
                // Missing or empty XML skips parsing and the speed conversion, but wallpapers are
                // still imported.
                if (xmlData != null && xmlData.length() > 0) {
                    XmlParser xmlParser = new XmlParser(mContext);
                    xmlParser.importXmlData(xmlData);
                    // Runs after the import, so it acts on speed values the XML may just have
                    // written.
                    adjustSpeed();
                }
                Utils.importWallpapers();
            } else if ("export".equals(type)) {
                SQLiteDatabase db = DatabaseHelper.getInstance(mContext)
                        .getReadableDatabase();
                XmlExporter dataXmlExporter = new XmlExporter(db, this);

                boolean isExporterSuccess = false;

                String exportPath = intent.getStringExtra("exportpath");
                // With no path, a failure broadcast with an empty export_file is sent and this
                // start ends early.
                if (exportPath == null) {
                    Log.d(TAG, "No export path");
                    Intent exportxmlfinished = new Intent();
                    exportxmlfinished
                            .setAction("com.honeywell.tools.honeywelllauncher.exportxmlfinished");
                    Log.e(TAG, "Export xml failed");
                    exportxmlfinished.putExtra("export_result", false);
                    exportxmlfinished.putExtra("export_file", "");

                    Utils.sendExplicitBroadcast(mContext, exportxmlfinished);

                   stopSelf(startId);
                   return super.onStartCommand(intent, flag, 1);
                }

                // Any exception leaves isExporterSuccess false, which leads to the failure
                // broadcast.
                try {
                    isExporterSuccess = dataXmlExporter.export("MultipleUser.db",
                            exportPath, "HoneywellLauncher");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "isExporterSuccess=" + isExporterSuccess);

                // Wallpapers are exported whether or not the XML export succeeded.
                Utils.exportWallpapers(mContext);

                if (isExporterSuccess) {
                    Intent exportxmlfinished = new Intent();
                    exportxmlfinished
                            .setAction("com.honeywell.tools.honeywelllauncher.exportxmlfinished");
                    // The reported path is the export path plus "/HoneywellLauncher.xml", the same
                    // file handed to the media scanner below.
                    String file = exportPath + "/" + "HoneywellLauncher"
                            + ".xml";
                    Log.e(TAG, "Export xml succeed");
                    exportxmlfinished.putExtra("export_result", true);
                    exportxmlfinished.putExtra("export_file", file);

                    Utils.sendExplicitBroadcast(mContext, exportxmlfinished);

                    File exporterFile = new File(exportPath, "HoneywellLauncher.xml");
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(exporterFile);
                    intent1.setData(uri);

                    Utils.sendExplicitBroadcast(mContext, intent1);

                } else {
                    // Unlike the no-path case, this failure broadcast carries no export_file
                    // extra.
                    Intent exportxmlfinished = new Intent();
                    exportxmlfinished
                            .setAction("com.honeywell.tools.honeywelllauncher.exportxmlfinished");
                    exportxmlfinished.putExtra("export_result", false);
                    Utils.sendExplicitBroadcast(mContext, exportxmlfinished);
                }
            }
        }
        // stopSelf(startId) stops the service only if this is the latest start request, so a newer
        // queued request is not cut off.
        stopSelf(startId);
        return super.onStartCommand(intent, flag, 1);
    }

    /**
     * Applies only when the stored unit is "mph"; a missing unit counts as "km/h" and changes
     * nothing. The enable and disable speeds, 8 and 0 when absent, are each passed through
     * Utils.getkmhSpeed and committed back synchronously.
     */
    private void adjustSpeed() {
        SharedPreferences pref = mContext.getSharedPreferences("launcher",
                Context.MODE_PRIVATE);
        String unit = pref.getString("key_speed_unit", "km/h");

        if ("mph".equals(unit)) {
            int enableSpeed = pref.getInt("key_enable_motion_speed", 8);
            enableSpeed = Utils.getkmhSpeed(enableSpeed);
            pref.edit().putInt("key_enable_motion_speed", enableSpeed)
                    .commit();
            int disableSpeed = pref.getInt("key_disable_motion_speed", 0);
            disableSpeed = Utils.getkmhSpeed(disableSpeed);
            pref.edit().putInt("key_disable_motion_speed", disableSpeed)
                    .commit();
        }
    }
}
