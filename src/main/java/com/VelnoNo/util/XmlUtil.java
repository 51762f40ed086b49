/*
 * Reads values out of an XML string with the DOM parser, with entity-reference expansion turned
 * off. getFindValue returns the text of one child tag under the first element with a given tag
 * name. getXmlList builds one map per matching element, keyed by the requested child tag names.
 * Both rely on getTagValue, which yields the first text of the first matching descendant, or ""
 * when any step is missing. Parse errors are swallowed.
 */
package com.VelnoNo.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtil {
	private static final String TAG = "XmlUtil"; 
	
	/**
	 * Searches descendants at any depth and reads only the first child node. For <a>x<b/>y</a> the
	 * result is "x", and for <a><b>x</b></a> it is "", because that first child is an element
	 * whose node value is null.
	 */
	public static String getTagValue(String sTag, Element eElement) {
		String value = "";
		try{
			if(sTag != null){
				if(eElement.getElementsByTagName(sTag).item(0) != null){
					Node nValue = eElement.getElementsByTagName(sTag).item(0).getChildNodes().item(0);
					if(nValue != null ){
						if(nValue.getNodeValue() != null)
							value = nValue.getNodeValue();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	public static String getFindValue(String xml, String findTag, String valueTag) {
		try {
			InputSource is = new InputSource(new StringReader(xml));

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);

			NodeList nList = doc.getElementsByTagName(findTag);
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// Returns on the first element match, so later elements with the same tag are
					// never read.
					return getTagValue(valueTag, eElement);
				}
			}
		} catch (Exception e) {
			// unparsable input yields an empty value
		}
		
		return "";
	}

	public static ArrayList<Map<String, Object>> getXmlList(String xml,
			String tagList, String[] tagName) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try {
			InputSource is = new InputSource(new StringReader(xml));

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);

			NodeList nList = doc.getElementsByTagName(tagList);
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					// Every requested tag gets a key, with absent tags mapped to "". Being a
					// HashMap, it doesn't keep the order of tagName.
					Map<String, Object> map = new HashMap<String, Object>();
					for (String str : tagName) {
						map.put(str, getTagValue(str, eElement));
					}
					list.add(map);
				}
			}
		} catch (Exception e) {
			// unparsable input yields the rows read so far
		}
		return list;
	}
	
	
}
