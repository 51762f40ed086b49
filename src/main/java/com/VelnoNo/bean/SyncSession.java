/*
 * Turns a login response XML into a reusable request body: initSession copies fields from each
 * dsSessionInfo and dsUserInfo element into an "<input_parameter>" fragment left unclosed, and
 * sets login and visit flags. getSession then appends the caller's parameters and closes the
 * element. One shared instance comes from getInstance, created on first call; initSession must run
 * before getSession or isLogin give meaningful results.
 */
package com.VelnoNo.bean;

import com.VelnoNo.util.XmlUtil;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SyncSession {
	private static SyncSession session=null;
	private String sessionXml;
	/**
	 * Set from the code tag of dsMessage; initSession does not reset it first, so a response
	 * without dsMessage keeps the earlier value.
	 */
	private  boolean isLogin=false; // 현재 업데이트 로그인 가능 상태
	/**
	 * True only when newVisitFlag equals "Y" in any case.
	 */
	private  boolean isNewVisitFlag=false;
	public SyncSession(){
		isLogin=false;
		isNewVisitFlag=false;
	}
	
	public static SyncSession getInstance(){
		if(session==null)
			session=new SyncSession();
		return session;
	}
	
	public void initSession(String xml){
		// The buffer opens with the declaration and the root start tag; the matching end tag is
		// added only in getSession.
		StringBuffer sb=new StringBuffer();
	    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"); 
		sb.append("<input_parameter>");
		
		try{
	        InputSource is = new InputSource( new StringReader( xml ) );
	        DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
	        // External entities and external DTD loading are switched off through a helper, so a
	        // parser lacking one of these features still parses.
	        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
	        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
	        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        DocumentBuilder builder=factory.newDocumentBuilder();
	        Document doc=builder.parse( is );
	        // normalize merges adjacent text nodes so each tag value is read as one string.
	        doc.getDocumentElement().normalize();
	        // 세션 정보를 입력 파라미터 XML로 옮긴다
	      
        	NodeList nodes;
        	 Element ele;
	        nodes=doc.getElementsByTagName("dsSessionInfo");
	        // Each matching element appends its full tag set, so two dsSessionInfo elements yield
	        // every tag twice.
	        for (int s = 0; s < nodes.getLength(); s++) {
            Node firstListNode = nodes.item(s);
            ele=(Element)firstListNode;

            if(firstListNode.getNodeType() == Node.ELEMENT_NODE){
            	// Values go inside CDATA so characters such as "&" and "<" need no escaping.
            	sb.append("<suppliercode><![CDATA["+XmlUtil.getTagValue("suppliercode",ele)+"]]></suppliercode>");
            	sb.append("<suppliertypecode><![CDATA["+XmlUtil.getTagValue("suppliertypecode",ele)+"]]></suppliertypecode>");
            	sb.append("<username><![CDATA["+XmlUtil.getTagValue("username",ele)+"]]></username>");
            	sb.append("<emailaddr><![CDATA["+XmlUtil.getTagValue("emailaddr", ele)+"]]></emailaddr>");
            	sb.append("<phoneno><![CDATA["+XmlUtil.getTagValue("phoneno",ele)+"]]></phoneno>");
            	sb.append("<mobileno><![CDATA["+XmlUtil.getTagValue("mobileno",ele)+"]]></mobileno>");
            	sb.append("<localecode><![CDATA["+XmlUtil.getTagValue("localecode",ele)+"]]></localecode>");
            	sb.append("<countrycode><![CDATA["+XmlUtil.getTagValue("countrycode",ele)+"]]></countrycode>");
            	sb.append("<languagecode><![CDATA["+XmlUtil.getTagValue("languagecode",ele)+"]]></languagecode>");
            	sb.append("<countrylanguagecode><![CDATA["+XmlUtil.getTagValue("countrylanguagecode",ele)+"]]></countrylanguagecode>");
            	sb.append("<corporationcode><![CDATA["+XmlUtil.getTagValue("corporationcode",ele)+"]]></corporationcode>");
            	sb.append("<dateformat><![CDATA["+XmlUtil.getTagValue("dateformat",ele)+"]]></dateformat>");
            	sb.append("<ric><![CDATA["+XmlUtil.getTagValue("ric",ele)+"]]></ric>");
            	sb.append("<timegap><![CDATA["+XmlUtil.getTagValue("timegap",ele)+"]]></timegap>");
            	sb.append("<currency><![CDATA["+XmlUtil.getTagValue("currency",ele)+"]]></currency>");
            	sb.append("<gerplanguagecode><![CDATA["+XmlUtil.getTagValue("gerplanguagecode",ele)+"]]></gerplanguagecode>");
            	sb.append("<dbdateformat><![CDATA["+XmlUtil.getTagValue("dbdateformat",ele)+"]]></dbdateformat>");
            	sb.append("<dbseparatedateformat><![CDATA["+XmlUtil.getTagValue("dbseparatedateformat",ele)+"]]></dbseparatedateformat>");
            	sb.append("<dbtimeformat><![CDATA["+XmlUtil.getTagValue("dbtimeformat",ele)+"]]></dbtimeformat>");
            	sb.append("<dbseparatetimeformat><![CDATA["+XmlUtil.getTagValue("dbseparatetimeformat",ele)+"]]></dbseparatetimeformat>");
            	sb.append("<timeformat><![CDATA["+XmlUtil.getTagValue("timeformat",ele)+"]]></timeformat>");
            	sb.append("<qualityCodeGroup><![CDATA["+XmlUtil.getTagValue("qualityCodeGroup",ele)+"]]></qualityCodeGroup>");
            	sb.append("<qualityLocalCode><![CDATA["+XmlUtil.getTagValue("qualityLocalCode",ele)+"]]></qualityLocalCode>");
            	sb.append("<deptGroupFlag><![CDATA["+XmlUtil.getTagValue("deptGroupFlag",ele)+"]]></deptGroupFlag>");
            	// The lookup names here are capitalised while the output tags start lower-case;
            	// the lookup must match the response spelling exactly.
            	sb.append("<rentalShipComplete><![CDATA["+XmlUtil.getTagValue("RentalShipComplete",ele)+"]]></rentalShipComplete>");
            	sb.append("<shipCompleteDsc><![CDATA["+XmlUtil.getTagValue("ShipCompleteDsc",ele)+"]]></shipCompleteDsc>");
            	sb.append("<rentalCustomerDelivery><![CDATA["+XmlUtil.getTagValue("RentalCustomerDelivery",ele)+"]]></rentalCustomerDelivery>");
            	sb.append("<rentalDeliveryTypeUse><![CDATA["+XmlUtil.getTagValue("RentalDeliveryTypeUse",ele)+"]]></rentalDeliveryTypeUse>");
            	sb.append("<decialpointnum><![CDATA["+XmlUtil.getTagValue("decialpointnum",ele)+"]]></decialpointnum>");
            	sb.append("<customerid><![CDATA["+XmlUtil.getTagValue("customerid",ele)+"]]></customerid>");
            	
            } 
            
	        }
	        nodes=doc.getElementsByTagName("dsUserInfo");
	        for (int s = 0; s < nodes.getLength(); s++) {
	            Node firstListNode = nodes.item(s);
	            ele=(Element)firstListNode;

	            if(firstListNode.getNodeType() == Node.ELEMENT_NODE){
	            	

	            	sb.append("<mobileDispatchInquiry><![CDATA["+XmlUtil.getTagValue("mobileDispatchInquiry",ele)+"]]></mobileDispatchInquiry>");
	            	// Overwritten for each dsUserInfo element, so the last one decides.
	            	isNewVisitFlag="Y".equalsIgnoreCase(XmlUtil.getTagValue("newVisitFlag",ele));
	            } 
	            
		        }
	        nodes=doc.getElementsByTagName("dsMessage");
	        for (int s = 0; s < nodes.getLength(); s++) {
	            Node firstListNode = nodes.item(s);
	            ele=(Element)firstListNode;

	            if(firstListNode.getNodeType() == Node.ELEMENT_NODE){
	            	// The last dsMessage element decides; any code other than that exact string
	            	// leaves the session logged out.
	            	isLogin="ISC0001".equals(XmlUtil.getTagValue("code",ele));
	            	
	            } 
	            
            }
		}catch(Exception e){
			e.printStackTrace();
			isLogin=false;
		}
		// Replaces the previous fragment on every call.
		sessionXml=sb.toString();
		
	}
	
	/**
	 * A parser that rejects a feature throws ParserConfigurationException, which is ignored so
	 * parsing can continue without it.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value){
		try{
			factory.setFeature(feature, value);
		}catch(ParserConfigurationException e){
			// 파서가 지원하지 않는 기능은 건너뛴다
		}
	}
	
	public boolean isLogin(){
		return isLogin;
	}
	
	/**
	 * For example, with a stored fragment F and addParam "<a>1</a>", returns F +
	 * "<a>1</a></input_parameter>".
	 */
	public String getSession(String addParam){
		String result=""+this.sessionXml;
		result+=addParam;
		result+="</input_parameter>";
		return result;
	}
}
