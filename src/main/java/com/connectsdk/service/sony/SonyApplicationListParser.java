/*
 * Builds a list of AppInfo from SAX events on an XML app list. Each app element starts a new
 * AppInfo, which is added to the list when that element closes. Text inside id, icon_url and name
 * elements is copied to the matching field of the current AppInfo, and element names match
 * regardless of case. Read the result with getApplicationList once parsing has finished.
 */
package com.connectsdk.service.sony;

import com.connectsdk.core.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SonyApplicationListParser extends DefaultHandler {
	private List<AppInfo> appList;
    private AppInfo appInfo;
    private boolean bIconURL = false;
    private boolean bID      = false;
    private boolean bName    = false;
    private final String APP = "app";
    private final StringBuilder text = new StringBuilder();
	
	public SonyApplicationListParser() {
		appList = new ArrayList<>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer is cleared at every element start so that one element's text does not run
		// into the next field.
		text.setLength(0);
		if (qName.equalsIgnoreCase(APP)) {
			appInfo = new AppInfo();
		} else if (qName.equalsIgnoreCase("id")) {
			bID = true;
		} else if (qName.equalsIgnoreCase("icon_url")) {
			bIconURL = true;
		} else if (qName.equalsIgnoreCase("name")) {
			bName = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase(APP)) {
			appList.add(appInfo);
		}
		// The parser may hand an element's text over in several chunks, so each field takes all
		// the text seen since its element started, until the element ends.
		bID = bIconURL = bName = false;
	}
	
	@Override
	public void characters(char ch[], int start, int length) {
		String value = text.append(ch, start, length).toString();
		if (bID) {
			appInfo.setId(value);
		} else if (bIconURL) {
			appInfo.setIconURL(value);
		} else if (bName) {
			appInfo.setName(value);
		}
	}
	
	/**
	 * Returns the same list the parser fills, not a copy, so entries added by any later parsing
	 * also appear in it.
	 */
	public List<AppInfo> getApplicationList() {
		return appList;
	}
}
