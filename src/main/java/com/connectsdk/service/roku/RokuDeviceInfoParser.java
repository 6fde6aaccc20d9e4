/*
 * SAX handler that pulls the power-mode value out of a Roku device-info XML document. characters
 * keeps the latest text, and endElement copies it into powerStatus when a power-mode element
 * closes.
 */
package com.connectsdk.service.roku;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RokuDeviceInfoParser extends DefaultHandler {
    public String powerStatus;
    public String value;
    public final String POWER_MODE = "power-mode";

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase(POWER_MODE)) {
            powerStatus = value;
        }

        // Cleared after every closing tag, so text read before an earlier closing tag is not
        // carried into a later one.
        value = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        value = new String(ch, start, length);
    }

    /**
     * Status of roku: if roku is on or off
     */
    public String getPowerStatus() {
        return powerStatus;
    }

}
