/*
 * Reads a permission XML file with SAX and writes selected entries to the supplied XmlSerializer
 * through Utils.addXMLFileKeyWithAttributeText. parseUserPermissionFile opens the file and drives
 * the inner XMLContentHandler, which reads the outer instance's mSerializer and mUserName while
 * the parse runs. A boolean element is written only when its name is the user name followed by one
 * underscore segment, with that user prefix cut off and a description for six known suffixes. A
 * string element is written under its full name with its collected text. Errors are printed and
 * swallowed, so partial output can remain in the serializer.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class ParserUserPermission {
	private static final String TAG="ParserUserPermission";
	private XmlSerializer mSerializer;
	
	private String mUserName;
	
	public ParserUserPermission(XmlSerializer serializer, String userName){
		mSerializer = serializer;
		mUserName=userName;
	}
	
	/**
	 * Read the given XML file and write the current user's permissions to the serializer.
	 * @return always true
	 */
    synchronized public boolean parseUserPermissionFile(String fileName) {
    	InputStream inStream=null;
        try {
           XMLContentHandler myXMLHandler=null;
           SAXParserFactory factory = SAXParserFactory.newInstance();
           // Turning off both external entity features stops the parser from loading outside
           // content named in entity declarations of the file.
           factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           SAXParser saxParser = factory.newSAXParser();
           File xmlFile = new File(fileName);
           inStream = new FileInputStream(xmlFile);
           myXMLHandler = new XMLContentHandler();
           // Output is written from the handler callbacks during this call, so entries emitted
           // before an exception stay in the serializer.
           saxParser.parse(inStream, myXMLHandler);
        } catch (Exception e) {
        	 e.printStackTrace();
        } finally {
        	// inStream stays null when opening the file threw, for example on a missing file, so
        	// there is nothing to close.
        	if (inStream != null) {
                try {
                	inStream.close();
                } catch (IOException e) {                    
                	e.printStackTrace();
                }
            }
        }
        // Returned whether or not parsing succeeded, so callers cannot detect a failure from the
        // result.
        return true;
    }
	
    public class XMLContentHandler extends DefaultHandler {
    	/**
    	 * Holds the name attribute of the most recent boolean or string element; endElement uses
    	 * it for string entries.
    	 */
    	private String currentConfig = null;
        private String currentDesc = null;
        private String currentAttr = null;
        private StringBuilder sb = new StringBuilder();
        /**
         * Set true by the first map, boolean or string start tag and never cleared afterwards.
         */
        private boolean bGetCharaters = false;
        public void startDocument() throws SAXException {

		}
 
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("map")) {
				sb.setLength(0);
				bGetCharaters = true;				
			}
			else if (localName.equals("boolean")) {
				sb.setLength(0);
				bGetCharaters = true;				
				currentConfig = atts.getValue("name");
				currentAttr = atts.getValue("value");
				
				if (currentConfig != null) {
					Log.d(TAG, "XML boolean name=" + currentConfig);
					
					// startsWith alone also matches longer names, so the split below checks the
					// exact user part.
					if (mUserName != null 
							&& currentConfig.startsWith(mUserName)) {
						
						// Keys have the form <userName>_<permission>
						int endIndex = currentConfig.lastIndexOf('_');
						// With mUserName "bob", "bob_SDCard" gives "bob" and passes;
						// "bobby_SDCard" gives "bobby" and "bob_x_y" gives "bob_x", so both are
						// skipped.
						String userName = endIndex >= 0 ? currentConfig.substring(0, endIndex) : currentConfig;
						if (endIndex >= 0 && userName.equals(mUserName)) {				
							try {
								// Reset first so an unknown suffix gets a null description rather
								// than the previous entry's text.
								currentDesc = null;
								if (currentConfig.equals(mUserName + "_MobileNetwork")) {
									currentDesc = "Enable or disable mobile network.";
								}
								else if (currentConfig.equals(mUserName + "_WifiNetwork")) {
									currentDesc = "Enable or disable Wi-Fi network.";
								}
								else if (currentConfig.equals(mUserName + "_SDCard")) {
									currentDesc = "Enable or disable sdcard.";
								}
								else if (currentConfig.equals(mUserName + "_Password")) {
									currentDesc = "Change password permission.";
								}
								else if (currentConfig.equals(mUserName + "_AutoRun")) {
									currentDesc = "Permission to auto run apps.";
								}
								else if (currentConfig.equals(mUserName + "_ChangeProfile")) {
									currentDesc = "Change profile permission.";
								}
								
								// The leading underscore is kept, so "bob_WifiNetwork" becomes key
								// "_WifiNetwork".
								String keyName = currentConfig.substring(mUserName.length());
								Log.d(TAG, "User permission: key=" + keyName);
								Utils.addXMLFileKeyWithAttributeText(mSerializer,
										"Key", currentAttr, 
										"name", keyName, currentDesc);
							}
					    	catch (Exception e) {
					    		e.printStackTrace();
					    	}							
						}						
					}					
				}
			}
			else if (localName.equals("string")) {
				sb.setLength(0);
				bGetCharaters = true;
				currentConfig = atts.getValue("name");
				
				if (currentConfig != null) {
					Log.d(TAG, "XML string name=" + currentConfig);					
				}				
			}
		}
		
		public void characters(char ch[], int start, int length)
				throws SAXException {
			if (!bGetCharaters) {
				return;
			}
			if (length > 0) {
				// A chunk is dropped whole when its first character is a newline; this discards
				// indentation between tags but also any text chunk starting on a new line.
				if(ch[start]!= '\n')
					sb.append(ch,start,length);					
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (localName.equals("map")) {									
			}
			else if (localName.equals("string")) {	
				final String currentText = sb.toString();
				if (currentText != null) {
					Log.d(TAG, "XML string value=" + currentText);
					if (currentConfig != null) {
						//Write current config to permission xml
						try {
							// Unlike boolean entries, string entries are not filtered by user and
							// keep their full name, with no description.
							Utils.addXMLFileKeyWithAttributeText(mSerializer,
									"Key", currentText, 
									"name", currentConfig, null);
						}
				    	catch (Exception e) {
				    		e.printStackTrace();
				    	}					
					}
				}
				}
			}		  
	}	
	
}
