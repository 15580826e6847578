/*
 * Turns three broadcast actions into start requests for XmlImportExportService. The ezconfig
 * action and the persist-end action both request an import with XML text taken from the intent.
 * The export action requests an export to Utils.getExportPath(). Each start uses
 * startForegroundService above Android O and startService otherwise.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.Utils;

public class XmlImportExportReceiver extends BroadcastReceiver {

    private static final String TAG = "XmlEporterImportrReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);
        if ("com.honeywell.tools.ezconfig.honeywelllauncher".equals(action)) {
            String xmlData = intent.getStringExtra("xmldata");
            // Without "xmldata" no service is started and the broadcast is ignored.
            if (xmlData != null) {
                Intent service = new Intent(context,
                        XmlImportExportService.class);
                service.putExtra("type", "import");
                service.putExtra("xmldata", xmlData);
                // Above Android O a background start must be a foreground start; the service calls
                // startForeground in its own onCreate.
                if (Utils.aboveAndroidO())
                    context.startForegroundService(service);
                else
                    context.startService(service);
            }
        } else if ("com.honeywell.tools.honeywelllauncher.exportxml".equals(action)) {
            Intent service = new Intent(context, XmlImportExportService.class);
            service.putExtra("type", "export");
            service.putExtra("exportpath", Utils.getExportPath());
            if (Utils.aboveAndroidO())
                context.startForegroundService(service);
            else
                context.startService(service);
        } else if ("com.honeywell.ezprovider.persit.honeywelllauncher.end".equals(action)) {
            // Here the XML text is nested in the "PersistXml" bundle under "PersistXmlData", not
            // stored as a direct extra.
            Bundle extras = intent.getBundleExtra("PersistXml");
            String xmlData = extras.getString("PersistXmlData");
            Log.d(TAG, "xmldata" + xmlData);
            if (xmlData != null) {
                Intent service = new Intent(context,
                        XmlImportExportService.class);
                service.putExtra("type", "import");
                service.putExtra("xmldata", xmlData);
                if (Utils.aboveAndroidO())
                    context.startForegroundService(service);
                else
                    context.startService(service);
            }
        } else {
            // Any other action is logged and ignored.
            Log.d(TAG, "Wrong action!");
        }
    }
}
