package com.quateria.message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
功能：通用的 XML 数据文件读写类，负责 XML 文件与集合（ArrayList / HashMap）之间的转换。
数据文件格式：&lt;root&gt; 根节点下每条数据一个子节点，子节点的 id 属性为该数据在 HashMap 中的键。
各 *Obj 类创建匿名子类并实现四个回调：
  userNode2XMLNodeCallBack      — 把一条数据(列表项)转换成 DOM 节点（elementId 为 null 时挂到根节点下）
  userNode2XMLNodeCallBackByMap — 把一条数据(Map 项)转换成 DOM 节点，elementId 为该项的键
  ReadNodeElementCallBack       — 把根节点下的一个 DOM 子节点转换成一条数据
  ReadNode2PullXMLNodeCallBack  — Pull 方式读取时的事件回调，由回调自己把数据加入集合
回调可以自己把节点挂到文档上并返回根节点或 null，本类只把尚未挂上的节点挂到根节点下。
 */
public abstract class XMLFetcher<T> {
	// 同一进程内所有数据文件的读写互斥，避免读到写了一半的文件
	private static final Object FileLock = new Object();
	private static final String XMLHead = "<root></root>";

	private String XmlFilePath;
	private ArrayList<T> DataList;
	private HashMap<String, T> MapData;

	/**
	 * @param xmlFilePath XML 数据文件全路径
	 * @param list        数据列表（读取时追加到此列表，写入时按此列表写）
	 * @param map         数据 Map（读取时按节点 id 放入，按 Map 写入时使用），可以为 null
	 */
	public XMLFetcher(String xmlFilePath, ArrayList<T> list, HashMap<String, T> map) {
		this.XmlFilePath = xmlFilePath;
		this.DataList = list;
		this.MapData = map;
	}

	/** 把一条列表数据转换成 XML 节点；elementId 为 null 时由回调挂到根节点下 */
	public abstract Element userNode2XMLNodeCallBack(Document doc, T userNode, String elementId);

	/** 把一条 Map 数据转换成 XML 节点；elementId 为该数据在 Map 中的键 */
	public abstract Element userNode2XMLNodeCallBackByMap(Document doc, T userNode, String elementId);

	/** DOM 方式读取：根节点下的一个子节点转换成一条数据，返回 null 表示忽略该节点 */
	public abstract T ReadNodeElementCallBack(Element childNode);

	/** Pull 方式读取的事件回调；elementId 为当前开始标签的 id 属性（没有则为 null） */
	public abstract void ReadNode2PullXMLNodeCallBack(XmlPullParser parser, int eventType, String elementId);

	/**
	功能：使用 Pull-XML 方式逐个事件读取数据文件，每个事件调用一次 ReadNode2PullXMLNodeCallBack，
	      由回调创建数据并加入集合（与 ChatMessagesObj.readPullElementsByRoot 的读取循环相同）
	返回值：成功：true，失败：false
	 */
	public boolean readPullElementsByRoot() {
		synchronized (FileLock) {
			InputStream input = null;
			try {
				input = new FileInputStream(this.XmlFilePath);
				XmlPullParser parser = newPullParser(input);
				int eventType = parser.getEventType(); // 获得事件类型
				while (eventType != XmlPullParser.END_DOCUMENT) {
					ReadNode2PullXMLNodeCallBack(parser, eventType, currentElementId(parser, eventType));
					if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
						// 回调自己已经读到文档结尾
						break;
					}
					eventType = parser.next(); // 获得下一个事件类型
				}
				return true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (RuntimeException e) {
				// 数据格式不对（如数字字段不是数字）
				e.printStackTrace();
				return false;
			} finally {
				closeQuietly(input);
			}
		}
	}

	/**
	功能：使用 Pull-XML 方式读取树形数据文件（如群组及其成员）：解析器停在文档开始处
	      (START_DOCUMENT) 时调用一次 ReadNode2PullXMLNodeCallBack，由回调自己遍历整棵树
	返回值：成功：true，失败：false
	 */
	public boolean readPullElementsTreeByRoot() {
		synchronized (FileLock) {
			InputStream input = null;
			try {
				input = new FileInputStream(this.XmlFilePath);
				XmlPullParser parser = newPullParser(input);
				ReadNode2PullXMLNodeCallBack(parser, parser.getEventType(), null);
				return true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			} finally {
				closeQuietly(input);
			}
		}
	}

	/**
	功能：使用 XML-DOM 方式读取数据文件，根节点下每个子节点调用 ReadNodeElementCallBack 转换成数据，
	      数据追加到列表，并以节点的 id 属性（没有则为节点名）为键放入 Map
	返回值：数据 Map（构造时传入的 Map；构造时为 null 则新建）
	 */
	public HashMap<String, T> readElementsByRoot() {
		if (this.MapData == null) {
			this.MapData = new HashMap<String, T>();
		}
		synchronized (FileLock) {
			InputStream input = null;
			try {
				input = new FileInputStream(this.XmlFilePath);
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = docBuilder.parse(input);
				Element rootNode = doc.getDocumentElement();
				NodeList ChildrenNodes = rootNode.getChildNodes();
				for (int i = 0; i < ChildrenNodes.getLength(); i++) {
					if (ChildrenNodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element childNode = (Element) ChildrenNodes.item(i);
					T data = ReadNodeElementCallBack(childNode);
					if (data == null) {
						continue;
					}
					String key = childNode.getAttribute("id");
					if (key == null || key.equals("")) {
						key = childNode.getNodeName();
					}
					if (this.DataList != null) {
						this.DataList.add(data);
					}
					this.MapData.put(key, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(input);
			}
		}
		return this.MapData;
	}

	/**
	功能：使用 XML-DOM 方式把数据列表写入 XML 文件（覆盖原文件），每条数据调用 userNode2XMLNodeCallBack
	参数：ClearIfEmpty 列表为空时是否把文件清空为 &lt;root&gt;&lt;/root&gt;（false 时保留原文件不动）
	返回值：成功：true，失败：false
	 */
	public boolean domSaveFlushToXmlDataFile(boolean ClearIfEmpty) {
		if (this.DataList == null || this.DataList.size() == 0) {
			return ClearIfEmpty ? writeXmlFile(XMLHead) : true;
		}
		try {
			Document doc = newDocument();
			Element rootNode = doc.getDocumentElement();
			for (int i = 0; i < this.DataList.size(); i++) {
				Element userNode = userNode2XMLNodeCallBack(doc, this.DataList.get(i), null);
				attachToRoot(rootNode, userNode);
			}
			return writeXmlFile(doc);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	功能：使用 XML-DOM 方式把数据 Map 写入 XML 文件（覆盖原文件），每项调用
	      userNode2XMLNodeCallBackByMap(doc, 值, 键)；该回调不生成节点（返回 null 且文档未变）时，
	      改用 userNode2XMLNodeCallBack(doc, 值, null) 写该项
	参数：ClearIfEmpty Map 为空时是否把文件清空为 &lt;root&gt;&lt;/root&gt;（false 时保留原文件不动）
	返回值：成功：true，失败：false
	 */
	public boolean domSaveFlushToXmlDataFileByMap(boolean ClearIfEmpty) {
		if (this.MapData == null || this.MapData.size() == 0) {
			return ClearIfEmpty ? writeXmlFile(XMLHead) : true;
		}
		try {
			Document doc = newDocument();
			Element rootNode = doc.getDocumentElement();
			for (Map.Entry<String, T> entry : this.MapData.entrySet()) {
				int ChildCount = rootNode.getChildNodes().getLength();
				Element userNode = userNode2XMLNodeCallBackByMap(doc, entry.getValue(), entry.getKey());
				if (userNode == null && rootNode.getChildNodes().getLength() == ChildCount) {
					userNode = userNode2XMLNodeCallBack(doc, entry.getValue(), null);
				}
				attachToRoot(rootNode, userNode);
			}
			return writeXmlFile(doc);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 以下为内部函数

	private static XmlPullParser newPullParser(InputStream input) throws XmlPullParserException {
		// 必须使用XmlPullParserFactory工厂来生产解析器，不能直接new出XmlPullParser。
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(input, "utf-8"); // 设置输入流 并指明编码方式
		return parser;
	}

	private static String currentElementId(XmlPullParser parser, int eventType) {
		if (eventType != XmlPullParser.START_TAG) {
			return null;
		}
		return parser.getAttributeValue(null, "id");
	}

	private static Document newDocument() throws Exception {
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		doc.appendChild(doc.createElement("root"));
		return doc;
	}

	// 回调返回的节点还没挂到文档上时挂到根节点下（回调已自己挂上或返回根节点时不再挂）
	private static void attachToRoot(Element rootNode, Element userNode) {
		if (userNode != null && userNode != rootNode && userNode.getParentNode() == null) {
			rootNode.appendChild(userNode);
		}
	}

	/**
	 * 整理文档：只含子元素的节点，每个子元素前换行并按层级缩进（制表符）。
	 * 树形 Pull 读取（ChatGroupsObj）依赖元素之间的这些空白；文本内容不变。
	 * 空文本节点（createTextNode(null)）写成空字符串。
	 */
	private static void layoutNodes(Element element, int depth) {
		boolean hasElement = false;
		boolean hasText = false;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				hasElement = true;
			} else if (child.getNodeType() == Node.TEXT_NODE) {
				if (child.getNodeValue() == null) {
					child.setNodeValue("");
				}
				if (child.getNodeValue().trim().length() > 0) {
					hasText = true;
				}
			}
		}
		if (!hasElement || hasText) {
			// 叶子节点或混合内容，保持原样
			return;
		}
		Document doc = element.getOwnerDocument();
		ArrayList<Element> childElements = new ArrayList<Element>();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE) {
				element.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				childElements.add(0, (Element) child);
			}
		}
		for (Element child : childElements) {
			element.insertBefore(doc.createTextNode("\n" + tabs(depth + 1)), child);
			layoutNodes(child, depth + 1);
		}
		element.appendChild(doc.createTextNode("\n" + tabs(depth)));
	}

	private static String tabs(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append('\t');
		}
		return sb.toString();
	}

	private boolean writeXmlFile(Document doc) throws Exception {
		layoutNodes(doc.getDocumentElement(), 0);
		Properties properties = new Properties();
		properties.setProperty("indent", "no");
		properties.setProperty("media-type", "xml");
		properties.setProperty("version", "1.0");
		properties.setProperty("encoding", "utf-8");
		properties.setProperty("method", "xml");
		properties.setProperty("omit-xml-declaration", "yes"); // 是否输出xml定义语句
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperties(properties);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(output));
		return writeXmlFile(output.toByteArray());
	}

	private boolean writeXmlFile(String xml) {
		try {
			return writeXmlFile(xml.getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean writeXmlFile(byte[] xml) {
		synchronized (FileLock) {
			FileOutputStream output = null;
			try {
				// 准备目录
				File DataFile = new File(this.XmlFilePath);
				File CacheDir = DataFile.getParentFile();
				if (CacheDir != null && !CacheDir.exists()) {
					CacheDir.mkdirs();
				}
				output = new FileOutputStream(DataFile, false);
				output.write(xml);
				output.flush();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static void closeQuietly(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
