/*
 * Reads a profile XML file with SAX and writes its Section and Key elements into an XmlSerializer
 * supplied by the caller, so that serializer must already be positioned where these tags belong.
 * parseProfileFile first derives a wallpaper file name from the profile's file name. The inner
 * handler then writes a start tag for each named Section, a Key element with its text and desc,
 * and the matching end tags. Both outer methods are synchronized on the instance, and the lock is
 * reentrant, so the handler can call getWallpaperExportPath while parsing holds it.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class ParserProfileXmlFile {
	private static final String TAG = "ParserProfileXmlFile";
	private String wallpaperName = null;
	XmlSerializer mSerializer;
	
	public ParserProfileXmlFile(XmlSerializer serializer)
	{
		mSerializer = serializer;
	}
	
	/**
	 * Parse and I/O errors are printed, not thrown, and give false. Whatever was written before an
	 * error stays in the serializer.
	 */
	public synchronized boolean parseProfileFile(String filePath) {
		InputStream in = null;
		boolean iRet = true;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser saxParser = spf.newSAXParser();

			File xmlFile = new File(filePath);
			wallpaperName = xmlFile.getName();
			if ( wallpaperName != null ) {
				// Replaces every ".xml" in the name, so "profile1.xml" becomes "profile1.png".
				wallpaperName = wallpaperName.replace(".xml", ".png");
			}
			in = new FileInputStream(xmlFile);
			XMLContentHandler xmlContent = new XMLContentHandler();
			saxParser.parse(in, xmlContent);

		} catch (Exception e) {
			e.printStackTrace();
			iRet = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return iRet;
	}
	
	/**
	 * Valid only after parseProfileFile has set wallpaperName. For profile1.xml it
	 * returns the export folder plus "/profile1.png".
	 */
	private synchronized String getWallpaperExportPath()
	{
		String wallpaperLocalPath = Utils.getWallpaperExportPath();	
		wallpaperLocalPath += "/" + wallpaperName;
		return wallpaperLocalPath;
	}
	/**
	 * Its fields carry state from one SAX callback to the next: the current name and desc, and the
	 * text collected so far. Each instance serves a single parse.
	 */
	public class XMLContentHandler extends DefaultHandler {
		private String currentConfig = null;
		private String currentDesc = null;
		private StringBuilder sb = new StringBuilder();
		private boolean bGetCharaters = false;
		// One entry per open Section: whether its start tag was written.
		private ArrayDeque<Boolean> sectionWritten = new ArrayDeque<Boolean>();
		@Override
		public void startDocument() throws SAXException {
		}

		// External entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("Section")) {
				sb.setLength(0);
				bGetCharaters = true;
				currentConfig = atts.getValue("name");
				// The flag is pushed even for an unnamed Section, so endElement's pop always pairs
				// with this push, nested sections included.
				sectionWritten.push(currentConfig != null);
				if ( currentConfig != null ) {
					Log.d(TAG, "XML section name=" + currentConfig);
					// Only the "User Profile" section gets a fixed description. Every other named
					// section is written with its name alone.
					if ( currentConfig.equals("User Profile") ) {
						try {
							// Serializer errors are caught for each element, so one failed write
							// does not stop the parse.
							Utils.addXMLFileStartTagWithAttributeAndDesc(
									mSerializer, "Section", "name", currentConfig, "User system settings.");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						try {
							Utils.addXMLFileStartTagWithAttribute(mSerializer,
									"Section", "name", currentConfig);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if ( localName.equals("Key") ) {
				sb.setLength(0);
				bGetCharaters = true;
				// desc may be null when the attribute is absent, and it is passed on as it is.
				currentConfig = atts.getValue("name");
				currentDesc = atts.getValue("desc");
			} 
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			// A chunk whose first character is '\n' is dropped whole, which keeps the indentation
			// between tags out of sb. Text that arrives split across several calls is
			// concatenated.
			if ( bGetCharaters && length > 0) {
				if ( ch[start] != '\n' )
					sb.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (localName.equals("Section")) {
				// A section without a name wrote no start tag, so it gets no end tag either.
				if (!sectionWritten.pop())
					return;
				try {
					mSerializer.endTag(null, "Section");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ( localName.equals("Key") ) {

				String keyValue = sb.toString();
				// A Key without a name attribute leaves currentConfig null and is not written.
				if (keyValue != null && currentConfig != null) {
					if ( currentConfig.equals("wallpaper_user")
							&& keyValue.equals("Normal wallpaper") ) {
						// For a profile named profile1.xml, the value becomes "Normal wallpaper:"
						// followed by the export folder and "/profile1.png".
						keyValue = keyValue + ":" + getWallpaperExportPath();
					}
					try {
						Utils.addXMLFileKeyWithAttributeText(mSerializer,
								"Key", keyValue, "name", currentConfig, currentDesc);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
