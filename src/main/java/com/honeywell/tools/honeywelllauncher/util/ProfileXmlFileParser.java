/*
 * Copies one profile XML file into a serializer supplied by the caller. parseProfileFile streams
 * the file through a SAX handler, which re-emits each named Section and each Key, with its text
 * value and desc attribute, through LauncherUtils helpers. The outer object holds an image name
 * derived from the file name before parsing, and the handler reads it back to expand a wallpaper
 * key. Both outer methods are synchronized because that name is per-parse state on a shared
 * instance.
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

/**
 * ProfileXmlFileParser is responsible for parsing one profile file and
 * writing its sections and keys to the given XmlSerializer.
 */
public class ProfileXmlFileParser {

    XmlSerializer serializer = null;

    private String imageFileName = null;

    public ProfileXmlFileParser(XmlSerializer serializer) {
        this.serializer = serializer;
    }

    /**
     * Builds <wallpaper directory>/<image name> from the name set in parseProfileFile. The handler
     * calls it while parseProfileFile already holds the same lock, which works because Java
     * monitors are reentrant.
     */
    private synchronized String getImagePath() {
        return LauncherUtils.getWallpaperDirectory() + "/" + imageFileName;
    }

    public synchronized boolean parseProfileFile(String filePath) {
        InputStream istream = null;
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            File profilePath = new File(filePath);

            // Derives the image name from the profile file name, so "Sales.xml" becomes
            // "Sales.png"; replace changes every ".xml" occurrence, not just the suffix.
            imageFileName = profilePath.getName();
            if (imageFileName != null) {
                imageFileName = imageFileName.replace(".xml", ".png");
            }

            istream = new FileInputStream(profilePath);
            parser.parse(istream, new ProfileXmlHandler());

        } catch (Exception exception) {
            // Any parse or I/O failure is printed and stops parsing, leaving in the serializer
            // whatever was already written; the method still returns true.
            exception.printStackTrace();

        } finally {
            try {
                if (istream != null) {
                    istream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The ProfileXmlHandler inherits the DefaultHandler class and handles
     * the messages of parsing of XML file. 
     * 
     */
    public class ProfileXmlHandler extends DefaultHandler {
        // Name of the current section or key
        private String currentName = null;

        private String keyDescription = null;

        private StringBuilder value = new StringBuilder();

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
            // Each Section clears the text buffer. A Section named "User Profile" is written
            // through writeTagWithDesc with an empty description, any other named Section through
            // writeStartTagWithAttribute, and a Section without a name attribute writes nothing
            // here.
            if (localName.equals("Section")) {
                value.setLength(0);
                collectString = true;
                currentName = attributes
                        .getValue("name");
                if (currentName != null) {
                    Log.d("ParserProfileXmlFile", "XML section name=" + currentName);
                    if (currentName.equals("User Profile")) {
                        try {
                            LauncherUtils.writeTagWithDesc(serializer,
                                    "Section",
                                    "name", currentName, "");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            LauncherUtils.writeStartTagWithAttribute(
                                    serializer, "Section",
                                    "name", currentName);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } else if (localName.equals("Key")) {
                // A Key only records its name and desc attributes here; the entry is written at
                // its end tag, once its text is collected.
                value.setLength(0);
                collectString = true;
                currentName = attributes.getValue("name");
                keyDescription = attributes
                        .getValue("desc");
            }

        }

        @Override
        public void characters(char[] chars, int start, int length) {
            if (collectString) {
                // Chunks whose first character is a newline are skipped, which keeps indentation
                // between tags out of the value. collectString is set by the first Section or Key
                // and is never cleared.
                if (length > 0 && chars[start] != '\n') {
                    value.append(chars, start, length);
                }
            }
        }

        @Override
        public void endElement(String namespaceUri, String localName,
                String qName) {

            if (localName.equals("Section")) {
                try {
                    serializer.endTag(null, "Section");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (localName.equals("Key")) {
                String keyValue = value.toString();

                if (keyValue != null && currentName != null) {
                    // Expands the plain wallpaper choice with the profile's image path. For
                    // /data/Sales.xml the stored value becomes "Normal wallpaper:<wallpaper
                    // directory>/Sales.png".
                    if (currentName.equals("wallpaper_user") && keyValue.equals("Normal wallpaper")) {
                        keyValue = keyValue + ":" + getImagePath();
                    }

                    try {
                        LauncherUtils.writeXmlEntry(serializer, "Key",
                                keyValue,
                                "name",
                                currentName, keyDescription);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            }
        }

    }

}
