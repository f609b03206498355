/*
 * Builds outgoing XML request packets and keeps a local device list in DevList.xml. Writers split
 * slash paths such as "/Root/Pair/Client/Id" and create each missing element in turn, while
 * readers prepend "/" and run an XPath lookup. Values are stored as "TYPE,...|data", and getResult
 * keeps the part after the single "|". Packets are serialized without an XML declaration and
 * framed as "@ieM", a four-digit body length, a four-digit pack number, "0000", the body and the
 * pack number again. The file methods parse the whole file, edit entries List0..List(n-1) under
 * Root/Push/GetDevList counted by ListN, and write it all back.
 */
package com.tech.xml;

import android.util.Log;

import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.tech.struct.StructP2pDevInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlServer {
	/**
	 * Stored under MaApplication.getApkDataFilePath(); the file methods below build the same File
	 * from it.
	 */
	private final static String IPC_FILE_XML_NAME = "DevList.xml";
	private final static String TAG = "SmartPanel_XmlServer";
	
    public XmlServer() {
    }
    
    /**
     * Returns a new document with no root; setXmlNodeValue or setXmlNodeEmpty add the first path
     * segment as its document element.
     */
    public static Document getDocument() {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document doc = db.newDocument();
        return doc;
    }

    public static String getXml(DOMSource s) {
        StringBuilder sb = null;
        try {
            Properties prop = new Properties();
            prop.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperties(prop);

            OutputStream os = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(os);
            transformer.transform(s, result);
            sb = new StringBuilder(os.toString());
        } catch (DOMException e) {
            e.printStackTrace();
            sb = null;
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
            sb = null;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            sb = null;
        } catch (TransformerException e) {
            e.printStackTrace();
            sb = null;
        } catch (Exception e) {
            e.printStackTrace();
            sb = null;
        }

        // The pack number comes from the CtrlManage singleton and is written both after the length
        // and as the trailer.
        int packNum = CtrlManage.getSingleton().getPackNum();
        String packNumStr = String.format("%04d", packNum);
        // Measured before the header is inserted, so the length covers only the XML body, in
        // chars.
        String dataLengthStr = String.format("%04d", sb.toString().length());
        String headStr = "@ieM";
        String langStr1 = "0000";
        sb.insert(0, headStr + dataLengthStr + packNumStr + langStr1);
        sb.append(packNumStr);
        String result = sb.toString();
        return result;
    }

    /**
     * With the extra "/", a caller's "/Root/..." becomes "//Root/...", a descendant search whose
     * first match in document order is used. Returns the first child's value, which is the text of
     * an element that starts with text; null when nothing matches, the node is empty or the
     * expression is invalid.
     */
    public static String getXmlNodeValue(Document doc, String path) {
        XPathFactory xpf = XPathFactory.newInstance(); // 使用JAVA XPath API
        XPath xpath = xpf.newXPath();
        Node node = null;
        String value = null;

        path = "/" + path;
        try {
            node = (Node) xpath.evaluate(path, doc, XPathConstants.NODE);
            if (!(node == null) && (node.getFirstChild() != null))
                value = node.getFirstChild().getNodeValue();
        } catch (XPathExpressionException e) {
            value = null;
        }
        return value;
    }

    /**
     * Splits the Err value on "|" and returns the second part only when there are exactly two;
     * "ERR|00" gives "00", while "ERR" or "A|B|C" give null.
     */
    public static String getResultErr(Document doc, String word) {
        String value = null;
        value = getXmlNodeValue(doc, "/Root/Pair/" + word + "/Err");
        if (value != null) {
            String[] vSplit = value.split("\\|");
            if (vSplit.length == 2)
                return vSplit[1];
            else
                return null;
        } else
            return null;
    }
    
    /**
     * True only when the "/"-prefixed XPath finds a node; an invalid expression gives false
     * instead of throwing.
     */
    public static boolean isExist(Document doc, String path){
        XPathFactory xpf = XPathFactory.newInstance(); // 使用JAVA XPath API
        XPath xpath = xpf.newXPath();
        Node node = null;
       
        path = "/" + path;
        try {
            node = (Node) xpath.evaluate(path, doc, XPathConstants.NODE);
            if (node != null)
            	return true;
        } catch (XPathExpressionException e) {
        	return false;
        }
        return false;
    }

    /**
     * Same "/"-prefixed lookup as getXmlNodeValue, returning the node itself or null.
     */
    public static Node getNode(Document doc, String path) {
        XPathFactory xpf = XPathFactory.newInstance(); // 使用JAVA XPath API
        XPath xpath = xpf.newXPath();

        path = "/" + path;
        Node node = null;
        try {
            node = (Node) xpath.evaluate(path, doc, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            node = null;
        }
        return node;
    }

    /**
     * Returns the children of the first matched node, text nodes included; only an invalid
     * expression is caught, which leaves the result null.
     */
    public static NodeList getNodeList(Document doc, String path) {
        XPathFactory xpf = XPathFactory.newInstance(); // 使用JAVA XPath API
        XPath xpath = xpf.newXPath();

        path = "/" + path;
        NodeList nodeList = null;
        try {
            nodeList = ((NodeList) xpath.evaluate(path, doc,
                    XPathConstants.NODESET)).item(0).getChildNodes();
        } catch (XPathExpressionException e) {

        }
        return nodeList;
    }

    /**
     * Walks the path one segment at a time and creates any missing elements. The last segment
     * gets the value as its text, whether it is newly created or already there.
     */
    public static void setXmlNodeValue(Document doc, String path, String value) {
        // A leading "/" makes element 0 empty, so the loop starts at 1; "/Root/Pair/Client/Id"
        // walks Root, Pair, Client, Id.
        String[] arrLableName = path.split("/");
        Node root = doc.getDocumentElement();
        Element eleChild = null;
        XPathFactory xpf = XPathFactory.newInstance(); // 使用JAVA XPath API
        XPath xpath = xpf.newXPath();
        String lableName = "/";

        for (int i = 1; i < arrLableName.length; i++) {
            // The lookup path grows as "//Root", "//Root/Pair" and so on, so each step is a
            // descendant search for the whole chain so far.
            lableName = lableName + "/" + arrLableName[i];
            try {
                eleChild = (Element) xpath.evaluate(lableName, doc,
                        XPathConstants.NODE);
                if (eleChild == null) {
                    eleChild = doc.createElement(arrLableName[i]);
                    if ((i + 1) == arrLableName.length)
                        eleChild.appendChild(doc.createTextNode(value));
                    // A missing first segment becomes the document element; deeper missing
                    // segments are appended under the element found or made one step up.
                    if (i == 1)
                        doc.appendChild(eleChild);
                    else
                        root.appendChild(eleChild);
                } else if ((i + 1) == arrLableName.length) {
                    // setTextContent replaces every child of an existing last element with the new
                    // text.
                    eleChild.setTextContent(value);
                }
            } catch (XPathExpressionException e) {
                // If the expression is invalid, the element is still created, without text, under
                // the current parent.
                eleChild = doc.createElement(arrLableName[i]);
                root.appendChild(eleChild);
            }
            // root now points at this segment's element, so the next segment is looked up and
            // attached beneath it.
            root = eleChild;
        }
    }
    
    /**
     * Same walk as setXmlNodeValue, but no text is ever set, so a new last element stays empty and
     * an existing one keeps its content.
     */
    public static void setXmlNodeEmpty(Document doc, String path) {
        String[] arrLableName = path.split("/");
        Node root = doc.getDocumentElement();
        Element eleChild = null;
        XPathFactory xpf = XPathFactory.newInstance(); // 使用JAVA XPath API
        XPath xpath = xpf.newXPath();
        String lableName = "/";

        for (int i = 1; i < arrLableName.length; i++) {
            lableName = lableName + "/" + arrLableName[i];
            try {
                eleChild = (Element) xpath.evaluate(lableName, doc,
                        XPathConstants.NODE);
                if (eleChild == null) {
                    eleChild = doc.createElement(arrLableName[i]);
                    if (i == 1)
                        doc.appendChild(eleChild);
                    else
                        root.appendChild(eleChild);
                }
            } catch (XPathExpressionException e) {
                eleChild = doc.createElement(arrLableName[i]);
                root.appendChild(eleChild);
            }
            root = eleChild;
        }
    }

    /**
     * Takes the text after "|" when the first child's value splits into exactly two parts;
     * "S32,0,2|3" gives "3". A null node gives null.
     */
    public static String getResult(Node node) {
        if (node == null)
            return null;
        String value = node.getFirstChild().getNodeValue();

        if (value != null) {
            String[] vSplit = value.split("\\|");
            if (vSplit.length == 2)
                return vSplit[1];
            else
                return null;
        } else
            return null;
    }

    /**
     * Returns the first child's raw value, type prefix included, unlike getResult.
     */
    public static String getLabelStr(Node node) {
        String value = null;

        value = node.getFirstChild().getNodeValue();

        return value;
    }

    /**
     * Collects the root name, its first child's name and that child's first child's name, e.g.
     * Root, Pair, Client for a login packet. A slot stays null when that level has no children or
     * its first child is not an element, such as whitespace text.
     */
    public static String[] getXmlLabel(Document doc) {
        String[] labelArr = new String[3];

        Element root = doc.getDocumentElement();
        if (root != null) {
            labelArr[0] = root.getNodeName();
            if ((root.getChildNodes() != null)
                    && (root.getChildNodes().getLength() > 0)) {
                Node node = root.getChildNodes().item(0);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) node;
                    if (child != null) {
                        labelArr[1] = child.getNodeName();
                        if ((child.getChildNodes() != null)
                                && (child.getChildNodes().getLength() > 0)) {
                            node = child.getChildNodes().item(0);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                child = (Element) node;
                                if (child != null) {
                                    labelArr[2] = child.getNodeName();
                                }
                            }
                        }
                    }
                }
            }
        }

        return labelArr;
    }

	/**
	 * Builds Root/Pair/Client with the credentials, push token and fixed fields, serializes only
	 * the root element and frames it as in getXml. Returns the framed packet as UTF-8 bytes, or
	 * null if UTF-8 is unsupported.
	 */
	public static byte[] login(String name, String pwd) {
		try {
			Document doc = getDocument();
			String strToken = MaApplication.getPushToken();
			// Each value is written as "TYPE,len|data", the length in UTF-8 bytes as sent.
			setXmlNodeValue(doc, "/Root/Pair/Client/Id",
					"STR,"+name.getBytes("UTF8").length+"|" + name);
			setXmlNodeValue(doc, "/Root/Pair/Client/Pwd",
					"PWD," + pwd.getBytes("UTF8").length+"|" + pwd);
			setXmlNodeValue(doc, "/Root/Pair/Client/Type", "TYP,ANDROID|0");
			// Unlike Id and Pwd, the token length is counted in chars rather than UTF-8 bytes.
			setXmlNodeValue(doc, "/Root/Pair/Client/Token", "STR,"+strToken.length()+"|" + strToken);
			setXmlNodeValue(doc, "/Root/Pair/Client/Action",
					"TYP,IN|0");
			setXmlNodeValue(doc, "/Root/Pair/Client/PemNum", "STR,5|26");
			// DevVersion, DevType and Err are sent as empty elements after the filled ones.
			setXmlNodeEmpty(doc, "/Root/Pair/Client/DevVersion");
			setXmlNodeEmpty(doc, "/Root/Pair/Client/DevType");
			setXmlNodeEmpty(doc, "/Root/Pair/Client/Err");
			String xml = null;
			try {
				Properties prop = new Properties();
				prop.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperties(prop);

				OutputStream os = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(os);
				transformer.transform(new DOMSource(doc.getDocumentElement()), result);
				xml = os.toString();
			} catch (DOMException e) {
				e.printStackTrace();
				xml = null;
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
				xml = null;
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
				xml = null;
			} catch (TransformerException e) {
				e.printStackTrace();
				xml = null;
			} catch (Exception e) {
				e.printStackTrace();
				xml = null;
			}
			// login packets always carry pack number 0
			String packNumStr = String.format("%04d", 0);
			// The length field counts chars of the body while the packet is encoded as UTF-8, so
			// it equals the body's byte count only for ASCII content.
			String dataLengthStr = String.format("%04d", xml.length());
			return ("@ieM" + dataLengthStr + packNumStr + "0000"
					+ xml + packNumStr).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
    
    /**
     * Builds Root/Pair/Push with the token and an empty Err and frames it through getXml, so it
     * takes the current pack number from CtrlManage.
     */
    public static byte[] pushRegister(String token) {
		try {
			Document doc = getDocument();
			setXmlNodeValue(doc, "/Root/Pair/Push/Id",
					"STR,"+token.getBytes().length+"|" + token);
			setXmlNodeEmpty(doc, "/Root/Pair/Push/Err");
			String xml = getXml(new DOMSource(doc.getDocumentElement()));
			return xml.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
    
    /**
     * Walks the path like setXmlNodeValue but creates nothing. At the last segment, the found
     * element is removed from root, the element of the previous step; a missing segment is only
     * logged and root stays where it was. Exceptions, including a DOMException from removing a
     * node that is not root's child, are logged and the walk goes on.
     */
    public static void removeXmlNode(Document doc, String path) {
        String[] arrLableName = path.split("/");
        Node root = doc.getDocumentElement();
        Element eleChild = null;
        XPathFactory xpf = XPathFactory.newInstance(); // 使用JAVA XPath API
        XPath xpath = xpf.newXPath();
        String lableName = "/";

        for (int i = 1; i < arrLableName.length; i++) {
            lableName = lableName + "/" + arrLableName[i];
            try {
                eleChild = (Element) xpath.evaluate(lableName, doc,
                        XPathConstants.NODE);
                if (eleChild == null) {
                    Log.d( TAG," eleChild == null");
                } else if (((i + 1) == arrLableName.length)){
                	 root.removeChild(eleChild);
                }else{
                	 root = eleChild;
                }
               
            } catch (XPathExpressionException e) {
            	Log.d( TAG," removeXmlNode XPathExpressionException");
            	
            } catch (DOMException e) {
            	Log.d( TAG," removeXmlNode DOMException");
            } catch (Exception e){
            	Log.d( TAG," removeXmlNode Exception");
            }
            
        }
    }
    
    /**
     * Parses DevList.xml from the app data path. Returns null when the file is missing, unreadable
     * or otherwise fails, and also after a SAXException, since doc is still unset then.
     */
    public static Document readDevListXmlFile(){
    	File xmlFile = new File(MaApplication.getApkDataFilePath(), IPC_FILE_XML_NAME);
    	Document doc = null;
    	try {
    		InputStream inStream = new FileInputStream(xmlFile);
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		doc = db.parse(inStream);
    		inStream.close();

    	} catch (FileNotFoundException e) {
    		return null;
    	}  catch (IOException e) {
    		return null;
    	} catch (SAXException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		return null;
    	}
    	return doc;
    }
    
    /**
     * Reads the count after "|" in ListN and visits List0..List(count-1); e.g. "S32,0,2|2" visits
     * List0 and List1. Entries without a Did value are skipped. Each added entry is marked not
     * shared with run flag 1, with Owner stored as tel; Name is read but not stored. Without ListN
     * the list is empty.
     */
    public static List<StructP2pDevInfo> parseDevList(Document doc){
    	StructP2pDevInfo ipc;
    	List<StructP2pDevInfo> ipcList = new ArrayList<StructP2pDevInfo>();
    	String did = null;
    	String psw = null;
    	String eventNum = null;
    	String owner = null;
    	Node devNode = getNode(doc,  "/Root/Push/GetDevList/ListN");
    	if (devNode != null) {
	 		String countStr = getResult(devNode);
	 		if (countStr!=null){
	 			int count = Integer.parseInt(countStr);
	 			for (int i=0; i< count; i++){ 
	 				Node didNode = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Did");
	 				Node pswNode = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Psw");
	 				Node eventNumNode = getNode(doc, "/Root/Push/GetDevList/List"+i+"/EventNum");
	 				Node ownerNode = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Owner");
	 				Node nameNode = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Name");
	 				
	 				did = getResult(didNode);
	 				psw = getResult(pswNode);
	 				eventNum = getResult(eventNumNode);
	 				owner = getResult(ownerNode);
	 				getResult(nameNode);
	 				
	 				if (did!=null){
	 					ipc = new StructP2pDevInfo();
	 					ipc.setDid(did);
	 					ipc.setPsw(psw);
	 					ipc.setNoticeCnt(Integer.parseInt(eventNum));
	 					ipc.setShare(false);
	 					ipc.setRunFlag(1);
	 					ipc.setTel(owner);
	 					ipcList.add(ipc);
	 				}
	 			}
	 		}
	 	}
    	return ipcList;
    }
    
    
    
    /**
     * Removes the entry whose Did value is did. Each later entry is shifted down one index so
     * the List0..List(n-1) numbering stays contiguous.
     */
    public static boolean removeIpcToFile(String did){
		boolean result = true;
		if (did == null)
			return false;
		// A null did returns false before the file is opened; any later failure is logged and also
		// gives false.
		File xmlFile = new File(MaApplication.getApkDataFilePath(), IPC_FILE_XML_NAME);
		try{
			InputStream inStream = new FileInputStream(xmlFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inStream);
			inStream.close();
			Node devNode = getNode(doc,  "/Root/Push/GetDevList/ListN");
			int count;
			if (devNode != null) {
				String countStr = getResult(devNode);
				if (countStr!=null){
					count = Integer.parseInt(countStr);
	  			if (count > 0) {//do change
	  				Log.d( "SmartPanel_XmlServer" ,"count:" + count);
	  				String recvDid = null;
	  				int sameFlag = 0;
	  				String psw;
	  				String eventNum;
	  				String owner;
	  				for (int i = 0; i < count; i++ ){
	  					Node listNode = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Did");
	  					recvDid = listNode.getFirstChild().getNodeValue();
	  					// Did values are compared after XmlDevice.getStrResult, while the raw
	  					// values, prefixes included, are what get copied down.
	  					if (recvDid != null && did.equals(XmlDevice.getStrResult(recvDid))){
	  						removeXmlNode(doc,"/Root/Push/GetDevList/List" + i);
	  						sameFlag = 1;
	  					}else if (sameFlag!=0){
	  					 	//move next to current
	  						psw = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Psw").getFirstChild().getNodeValue();
	  						eventNum = getNode(doc, "/Root/Push/GetDevList/List"+i+"/EventNum").getFirstChild().getNodeValue();
	  						owner = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Owner").getFirstChild().getNodeValue();
	  						// Values move into List(i-1), which setXmlNodeValue recreates after
	  						// the earlier removal, then List i is dropped; with three entries and
	  						// List0 matching, List1 becomes List0 and List2 becomes List1.
	  						setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i-1) + "/Did", recvDid);
	  						setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i-1) + "/Psw", psw);
	  						setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i-1) + "/EventNum", eventNum);
	  						setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i-1) + "/Owner", owner);
	  						removeXmlNode(doc,"/Root/Push/GetDevList/List" + i);
	  			   		}
	  				}
	  				// Both counts go down only when an entry was removed.
	  				if (sameFlag != 0) {
	  					// Counts are written in the "S32,0,2|n" form that getResult reads back.
	  					setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,2|" + (count-1));
	  					setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,2|" + (count-1));
	  				}
	  			}
			}
		}
		// The file is rewritten even when no entry matched or ListN is absent.
		byte[] xml  = XmlDevice.docToBytesNoPrefix(doc);
		FileOutputStream fos = new FileOutputStream(xmlFile);
		fos.write(xml);
		fos.close();
		doc = null;
		
		}catch (FileNotFoundException e) {
	 		Log.d(TAG," FileNotFoundException");
	 		result = false;
	 	} catch (IOException e) {
	 		Log.d(TAG," IOException");
	 		result = false;
		} catch (SAXException e) {
			Log.d(TAG," SAXException");
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			Log.d(TAG," Exception");
			result=false;
		}
		return result;
	}
    
    
	/**
	 * Creates the file with an empty device list when absent, parses it, lets
	 * XmlDevice.addIpcToDoc insert the entry and rewrites the whole file; any exception gives
	 * false.
	 */
	public static boolean addToFile(StructP2pDevInfo addIpc) {
		boolean result = true;	
		File xmlFile = new File(MaApplication.getApkDataFilePath(), IPC_FILE_XML_NAME);
		if (!xmlFile.exists()){
			createDevListFile(xmlFile);
		}
		try {
			InputStream inStream = new FileInputStream(xmlFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inStream);
			inStream.close();
			
			XmlDevice.addIpcToDoc(doc, addIpc);
			
			byte[] xml  = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xml);
			fos.close();
			doc = null;
		}catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} catch (SAXException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}	
	
	
	/**
	 * Writes doc over DevList.xml with XmlDevice.docToBytesNoPrefix; the file is created first
	 * when absent and then overwritten.
	 */
	public static boolean saveIpcListToFile(Document doc) {
		boolean result = true;	
		File xmlFile = new File(MaApplication.getApkDataFilePath(), IPC_FILE_XML_NAME);
		if (!xmlFile.exists()){
			createDevListFile(xmlFile);
		}
		try {
			byte[] xml  = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xml);
			fos.close();
			doc = null;
		}catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}	
    
	/**
	 * Changes only the Psw of List<index>, and only when that entry's Did, after getStrResult,
	 * equals modifyIpc's Did; an index outside 0..count-1 changes nothing. The file is rewritten
	 * either way.
	 */
	public static boolean modifyPwdToFile(
			StructP2pDevInfo modifyIpc,
			int index) {
		boolean result = true;	
		File xmlFile = new File(MaApplication.getApkDataFilePath(), IPC_FILE_XML_NAME);
		try {
			InputStream inStream = new FileInputStream(xmlFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inStream);
			inStream.close();
			String nodeDid;
			String recvPsw;
			String recvDid;
			Node devNode = getNode(doc,  "/Root/Push/GetDevList/ListN");
			if (devNode != null) {
				String countStr = getResult(devNode);
				if (countStr!=null){
					int count = Integer.parseInt(countStr);
					if (count > 0) {//do change
						Log.d( "SmartPanel_XmlServer" ,"count:" + count);
						for ( int i = 0; i < count; i++ ){
							
							if (i == index ){
								nodeDid = getNode(doc, "/Root/Push/GetDevList/List"+i+"/Did").getFirstChild().getNodeValue();
								recvDid = XmlDevice.getStrResult(nodeDid);
								recvPsw = modifyIpc.getPsw();
								if( recvDid != null && ((modifyIpc.getDid()) != null) && modifyIpc.getDid().equals( recvDid )){
									if (recvPsw != null){
										// The PWD length is the password's byte count in the
										// default charset.
										setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + i + "/Psw", "PWD,"+recvPsw.getBytes().length+"|"+recvPsw);
									}else{
										// A null password is stored with length 0 and no data.
										setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + i + "/Psw", "PWD,0|");
									}
								}
							}
						}
					}
				}
			}
			byte[] xml  = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xml);
			fos.close();
		}catch (FileNotFoundException e) {
	 		Log.d(TAG," FileNotFoundException");
	 		result = false;
	 	} catch (IOException e) {
	 		Log.d(TAG," IOException");
	 		result = false;
		} catch (SAXException e) {
			Log.d(TAG," SAXException");
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			Log.d(TAG," Exception");
			result = false;
		}
		return result;
	}
	
	/**
	 * Writes a file holding only Root/Push/GetDevList/Err set to "ERR|00". Of the file methods,
	 * only this one is synchronized, on XmlServer.class.
	 */
	public synchronized static boolean createDevListFile(File xmlFile) {
		boolean result = true;
		Document doc = getDocument();
		// With no ListN, parseDevList on this file returns an empty list.
		setXmlNodeValue(doc, "/Root/Push/GetDevList/Err", "ERR|00");
		byte[] xml  = XmlDevice.docToBytesNoPrefix(doc);
		try {
			FileOutputStream fos = new FileOutputStream(xmlFile);
	        fos.write(xml);
	        fos.close();
	    } catch (FileNotFoundException e) {
	    	result = false;
	    } catch (IOException e) {
	    	result = false;
	    } catch (Exception e) {
	    	result = false;
	    }
		return result;
	} 
}
