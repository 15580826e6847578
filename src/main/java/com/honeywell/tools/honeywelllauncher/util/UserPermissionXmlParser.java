/*
 * Reads a preferences-style XML file, a map element holding boolean and string entries, and writes
 * chosen entries as Key elements to a serializer supplied by the caller. A boolean entry is copied
 * only when its name is the given profile name followed by an underscore and a suffix. It is
 * written with the profile name removed and a description chosen by suffix. Every string entry is
 * copied under its full name with no description. Entries are written as their elements are seen,
 * so the output follows the input order.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class UserPermissionXmlParser {
    private String userProfileName = null;

    private XmlSerializer serializer = null;

    public UserPermissionXmlParser(XmlSerializer serializer,
            String userProfileName) {
        this.serializer = serializer;
        this.userProfileName = userProfileName;

    }

    /**
     * Failures while opening or parsing are printed and stop the parse, keeping any entries
     * already written; the result is true on every path.
     */
    public synchronized boolean parseUserPermissionFile(String filePath) {
        InputStream iStream = null;
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            File profilePath = new File(filePath);

            iStream = new FileInputStream(profilePath);
            parser.parse(iStream, new UserPermissionHandler());
        } catch (Exception exception) {
            exception.printStackTrace();

        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return true;
    }

    public class UserPermissionHandler extends DefaultHandler {
        private String keyName = null;

        // Set for each permission key; null for one that is not known
        private String description = null;

        private String value = null;

        private StringBuilder sb = new StringBuilder();

        private boolean collectString = false;

        @Override
        public void startDocument() {

        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // External entities are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String namespaceUri, String localName,
                String qName, Attributes attributes) {
            // The map element only clears the text buffer and writes nothing.
            if (localName.equals("map")) {
                sb.setLength(0);
                collectString = true;
            } else if (localName.equals("boolean")) {
                sb.setLength(0);
                collectString = true;
                keyName = attributes
                        .getValue("name");
                // A boolean's value comes from its value attribute, not from its element text.
                value = attributes
                        .getValue("value");
                if (keyName != null) {
                    Log.d("ParserUserPermission", "XML boolean name=" + keyName);
                    if (userProfileName != null
                            && keyName.startsWith(userProfileName)) {
                        // Matches only when everything before the last underscore equals the
                        // profile name. With profile "Driver", the name "Driver_WifiSwitch" splits
                        // at index 6 into "Driver" and is kept. "DriverB_Bluetooth" (prefix
                        // "DriverB") and "Driver_Wifi_Network" (prefix "Driver_Wifi") are skipped.
                        // A profile name with its own underscores still matches, as with
                        // "Shift_A_SDCard" for profile "Shift_A".
                        int separator = keyName.lastIndexOf('_');
                        String profile = separator >= 0 ? keyName.substring(0, separator) : keyName;
                        if (separator >= 0 && profile.equals(userProfileName)) {
                            try {
                                // Cleared first so that an earlier key's description cannot carry
                                // over; eight suffixes map to LauncherUtils description strings.
                                description = null;
                                if (keyName.equals(userProfileName + "_MobileNetwork")) {
                                    description = LauncherUtils.wwanPermDesc;
                                } else if (keyName.equals(userProfileName + "_WifiNetwork")) {
                                    description = LauncherUtils.wifiPermDesc;
                                } else if (keyName.equals(userProfileName + "_WifiSwitch")) {
                                    description = LauncherUtils.wifiButtonPermDesc;
                                } else if (keyName.equals(userProfileName + "_Bluetooth")) {
                                    description = LauncherUtils.bluetoothPermDesc;
                                } else if (keyName.equals(userProfileName + "_SDCard")) {
                                    description = LauncherUtils.sdcardPermDesc;
                                } else if (keyName.equals(userProfileName + "_Password")) {
                                    description = LauncherUtils.changePasswordPermDesc;
                                } else if (keyName.equals(userProfileName + "_AutoRun")) {
                                    description = LauncherUtils.autorunPermDesc;
                                } else if (keyName.equals(userProfileName + "_ChangeProfile")) {
                                    description = LauncherUtils.changeProfilePermDesc;
                                }

                                // Cuts only the profile name, so the written name keeps its
                                // leading underscore: "Driver_WifiSwitch" is written as
                                // "_WifiSwitch".
                                String permissionKey = keyName.substring(userProfileName.length());
                                Log.d("ParserUserPermission", "User permission: key=" + permissionKey);
                                LauncherUtils.writeXmlEntry(serializer,
                                        "Key",
                                        value,
                                        "name",
                                        permissionKey,
                                        description);

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                }
            } else if (localName.equals("string")) {
                sb.setLength(0);
                collectString = true;
                // A string entry only records its name here; characters() gathers its text and the
                // end tag writes it.
                keyName = attributes.getValue("name");
                if (keyName != null) {
                    Log.d("ParserUserPermission", "XML string name=" + keyName);
                }
            }

        }

        @Override
        public void characters(char[] chars, int start, int length) {

            if (collectString) {
                // Chunks starting with a newline are skipped so that indentation between elements
                // does not reach sb; the buffer is cleared at each map, boolean and string start.
                if (length > 0 && chars[start] != '\n') {
                    sb.append(chars, start, length);
                }
            }
        }

        @Override
        public void endElement(String namespaceUri, String localName,
                String qName) {

            if (localName.equals("string")) {
                // This local value is the element's text, and it shadows the field that holds the
                // last boolean's value attribute.
                String value = sb.toString();
                if (value != null) {
                    Log.d("ParserUserPermission", "XML string value=" + value);

                    // Written under the full key name, with no profile filtering, whatever profile
                    // the parser was built for.
                    if (keyName != null) {
                        try {
                            // Save user permission
                            LauncherUtils.writeXmlEntry(serializer,
                                    "Key",
                                    value,
                                    "name",
                                    keyName,
                                    null);

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        }

    }
}
