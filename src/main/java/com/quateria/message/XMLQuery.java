/*
 * Loads one XML data file, at QuateRiaDataDir/UserId/FriendId, into a DOM document when
 * constructed and prepares an XPath evaluator. Select then runs an XPath expression against that
 * document. The matching nodes go to onCompletely, which each subclass implements. So construction
 * must succeed in loading the file before any query can produce results.
 */
package com.quateria.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class XMLQuery<DataClass> {
	private XPath xpath;
	private Document doc;

	public XMLQuery(String UserId, String FriendId) {
		String XMLDataFile = QuateRiaConfig.QuateRiaDataDir + "/" + UserId + "/"
				+ FriendId;
		// If the file is missing or unparsable, the exceptions are only printed, so doc and xpath
		// stay null and a later Select does not call onCompletely.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Disables DTD validation, so the file only has to be well-formed XML.
			dbf.setValidating(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new FileInputStream(new File(XMLDataFile)));
			XPathFactory factory = XPathFactory.newInstance();
			xpath = factory.newXPath();

			System.out.println("查询统计Xpath:" + xpath);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Evaluates the expression over the whole document as a node set and calls onCompletely on the
	 * calling thread. An expression such as "//USER42" returns the elements with that name. One
	 * whose result is not a node set, such as "count(//a)", throws XPathExpressionException, which
	 * is printed, and no callback happens.
	 */
	public void Select(String Express) {
		if (doc == null || xpath == null) {
			System.err.println("XML data not loaded, query skipped: " + Express);
			return;
		}
		try {
			NodeList _RLS_NodeList = (NodeList) xpath.evaluate(Express, doc,
					XPathConstants.NODESET);
			System.out.println("查询统计:" + _RLS_NodeList.getLength());
			onCompletely(_RLS_NodeList);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives the matched nodes; it is also called when nothing matches, with a list whose
	 * getLength() is 0.
	 */
	protected abstract void onCompletely(NodeList result);

}
