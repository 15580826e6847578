package com.honeywell.tools.honeywelllauncher;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's part: Android's SAXParserFactory (Expat) processes namespaces unless told not to, so
 * handlers get the local name; the JVM's default does not. Installed with {@link #install()}.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
    private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        jvm.setNamespaceAware(true);
    }

    public static void install() {
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jvm.getFeature(name);
    }
}
