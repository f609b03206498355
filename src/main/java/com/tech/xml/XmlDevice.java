package com.tech.xml;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the requests to the panel and reads its replies. Documents are
 * Root/L2/L3/fields, values "HEAD|value". Methods named NoPrefix give bare XML, the others a
 * frame made by XmlServer.getXml. Paged lists: Total, Offset, Ln, then one element per item.
 */
public class XmlDevice {
	/**
	 * STR and PWD heads count UTF-8 bytes, so frames must be encoded with this same charset.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * The control fields of a list element; items() drops these, so an item with one of these
	 * names is never returned.
	 */
	private static final List<String> LIST_FIELDS = Arrays.asList("Total", "Offset", "Ln", "Err", "Mode");

	/**
	 * Parses the XML in the rest of the stream; bytes before the first '<' and after the last '>'
	 * (a frame, NUL padding) are skipped. Null when it is not XML.
	 */
	public static Document parseInStreamToDoc(InputStream in) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads to the end of the stream; the stream is left open.
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			byte[] b = bos.toByteArray();
			int s = 0;
			int e = b.length - 1;
			// Trims the span to run from the first '<' to the last '>'. Example: 8 frame bytes, 40
			// bytes of XML and then NUL padding give s = 8 and e = 47.
			while (s < b.length && b[s] != '<') {
				s++;
			}
			while (e > s && b[e] != '>') {
				e--;
			}
			// No '<', or no '>' after it, as with an empty stream (s = 0, e = -1), means the input
			// is not XML.
			if (e <= s) {
				return null;
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Rejects any document with a DOCTYPE; a parser that lacks this feature throws,
				// and is then used without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ex) {
			}
			// Length e - s + 1 includes the closing '>'.
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(b, s, e - s + 1));
		} catch (Exception ex) {
			// Any read or parse error gives null, as for non-XML input.
			return null;
		}
	}

	/**
	 * Names of the root, its first child element and that one's first child element; missing
	 * levels are null. Null for a null document.
	 */
	public static String[] getXmlLabel(Document doc) {
		if (doc == null) {
			return null;
		}
		String[] labels = new String[3];
		Element e = doc.getDocumentElement();
		// Only element children count, so whitespace and comments between tags never become
		// labels.
		for (int i = 0; i < 3 && e != null; i++) {
			labels[i] = e.getNodeName();
			List<Element> list = children(e);
			// Follows the first child element only; its siblings are ignored.
			e = list.isEmpty() ? null : list.get(0);
		}
		return labels;
	}

	public static String getHostThirdLabel(Document doc) {
		String[] labels = getXmlLabel(doc);
		return labels == null ? null : labels[2];
	}

	/**
	 * Fields of the third level as name -> raw value; an empty field maps to null.
	 */
	public static HashMap<String, String> parseThird(Document doc) {
		String[] labels = getXmlLabel(doc);
		// A null document gives an empty map, not null.
		return fields(labels == null ? null : find(doc, labels[1], labels[2]));
	}

	public static boolean parseReqIsSuccess(Document doc) {
		String[] labels = getXmlLabel(doc);
		// Success only when Err reads "00" after its '|'; a missing Err counts as failure.
		return labels != null && "00".equals(err(find(doc, labels[1], labels[2])));
	}

	public static boolean parseSetIsSuccess(Document doc, String l2, String l3) {
		// l2 may be null, which accepts any second level.
		return "00".equals(err(find(doc, l2, l3)));
	}

	public static boolean parseSetSuccess(Document doc, String l3) {
		return parseSetIsSuccess(doc, null, l3);
	}

	/**
	 * The number in Err ("ERR|03" -> 3); -1 when there is none.
	 */
	public static int parseErrNo(Document doc, String l2, String l3) {
		return errNo(find(doc, l2, l3));
	}

	public static void showXmlResultToastTips(Document doc) {
		ToastUtil.showToastTips(parseReqIsSuccess(doc) ? R.string.all_ctrl_success : R.string.all_ctrl_fail);
	}

	/**
	 * A page of items with fields; null when the list is missing or Err reports a failure.
	 */
	public static StructMutilList parseMultilList(Document doc, String l3) {
		Element e = find(doc, null, l3);
		String strErr = err(e);
		// Unlike parseReqIsSuccess, a missing Err is not a failure here.
		if (e == null || (strErr != null && !strErr.equals("00"))) {
			return null;
		}
		StructMutilList st = new StructMutilList();
		// An absent or unparsable Total or Offset becomes 0.
		st.setTotal(getS32Value(text(child(e, "Total"))));
		st.setOffset(getS32Value(text(child(e, "Offset"))));
		for (Element item : items(e)) {
			st.getList().add(fields(item));
		}
		return st;
	}

	public static StructSettingListString parseGetListType(Document doc, String l3) {
		Element e = find(doc, null, l3);
		if (e == null) {
			return null;
		}
		StructSettingListString st = new StructSettingListString();
		for (Element item : items(e)) {
			// The head is removed; an item without '|' becomes "".
			st.getList().add(getStrResult(text(item)));
		}
		return st;
	}

	/**
	 * Codes (or switches with their Mac) of one page; offset is set to where the next page starts.
	 */
	public static StructSettingWireless parseWireless(Document doc, String l3, boolean isSwitchList) {
		Element e = find(doc, null, l3);
		if (e == null) {
			return null;
		}
		StructSettingWireless st = new StructSettingWireless();
		List<Element> list = items(e);
		for (Element item : list) {
			if (isSwitchList) {
				// A switch without a Mac gets an empty MAC.
				st.getWifiSwitchList().add(new StructSettingWireless.WifiSwitch(getStrResult(text(child(item, "Mac")))));
			} else {
				st.getList().add(getStrResult(text(item)));
			}
		}
		st.setErrNo(errNo(e));
		st.setTotal(getS32Value(text(child(e, "Total"))));
		// This is where the next page starts: Offset 20 with 10 items gives 30.
		st.setOffset(getS32Value(text(child(e, "Offset"))) + list.size());
		// An empty page stops the paging even if Total claims more, so the requests cannot repeat
		// the same offset forever.
		st.setIsReqContinue(!list.isEmpty() && st.getOffset() < st.getTotal());
		return st;
	}

	public static StructSettingWirelessAutoCode parseWlsStudy(Document doc) {
		Element e = find(doc, null, "WlsStudy");
		if (e == null) {
			return null;
		}
		StructSettingWirelessAutoCode st = new StructSettingWirelessAutoCode();
		st.setErrNo(errNo(e));
		st.setCode(getStrResult(text(child(e, "Code"))));
		st.setType(getS32Value(text(child(e, "Type"))));
		return st;
	}

	/**
	 * Raw Total and Offset of the list at labels[1]/labels[2], and under "Ln" its items as field
	 * maps (no "Ln" when the page is empty).
	 */
	public static HashMap<String, Object> parseLnListLabel(Document doc, String[] arrayLabel) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// All three labels are needed, but index 0 is not used.
		Element e = arrayLabel == null || arrayLabel.length < 3 ? null : find(doc, arrayLabel[1], arrayLabel[2]);
		if (e != null) {
			map.put("Total", text(child(e, "Total")));
			map.put("Offset", text(child(e, "Offset")));
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (Element item : items(e)) {
				// Copied into an Object-valued map to fit the declared list type; the values keep
				// their raw head.
				list.add(new HashMap<String, Object>(fields(item)));
			}
			// An empty page has no "Ln" key at all, so callers must handle its absence.
			if (!list.isEmpty()) {
				map.put("Ln", list);
			}
		}
		return map;
	}

	/**
	 * A page of single-value items, raw.
	 */
	public static StructMuxList parseListDataThirdLabel(Document doc, String l2, String l3) {
		Element e = find(doc, l2, l3);
		StructMuxList st = muxList(e);
		if (st != null) {
			for (Element item : items(e)) {
				// text() gives null for an empty item, so the list can hold nulls.
				st.getStringData().add(text(item));
			}
		}
		return st;
	}

	/**
	 * A page of items with fields, as HashMap<String, String> with raw values.
	 */
	public static StructMuxList parseListDataFourLabel(Document doc, String l2, String l3) {
		Element e = find(doc, l2, l3);
		StructMuxList st = muxList(e);
		if (st != null) {
			for (Element item : items(e)) {
				// Values keep their head, and empty fields map to null.
				st.getLabelData().add(fields(item));
			}
		}
		return st;
	}

	/**
	 * The value after the first '|'; "" when there is none.
	 */
	public static String getStrResult(String raw) {
		String s = getLabelResult(raw);
		return s == null ? "" : s;
	}

	/**
	 * The value after the first '|'; null when there is none.
	 */
	public static String getLabelResult(String raw) {
		// Splits at the first '|' only: "STR,5|a|b" gives "a|b".
		int i = raw == null ? -1 : raw.indexOf('|');
		return i < 0 ? null : raw.substring(i + 1);
	}

	/**
	 * The number after '|' whatever the head ("TYP,ARM|0" -> 0); 0 when there is none.
	 */
	public static int getS32Value(String raw) {
		try {
			// The trim lets " 5" parse; a value outside the int range also gives 0.
			return Integer.parseInt(getStrResult(raw).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The name in a TYP head: "TYP,WIFI|1" -> "WIFI".
	 */
	public static String getStringTypeValue(String raw) {
		if (raw == null) {
			return null;
		}
		// Only the head before the first '|' is split on commas: "S32,0,65535|1" yields "0", and
		// "TYP|1" yields null.
		String[] head = raw.split("\\|", 2)[0].split(",");
		return head.length > 1 ? head[1] : null;
	}

	public static int getResultValue(Node node) {
		return node == null ? 0 : getS32Value(node.getTextContent());
	}

	public static String setStrValue(String s) {
		// The head carries the UTF-8 byte count, not the char count: "é" gives "STR,2|é". Null is
		// sent as an empty string.
		return s == null ? "STR,0|" : "STR," + s.getBytes(UTF8).length + "|" + s;
	}

	public static String setS32Value(int value) {
		// The head always names the range 0 to 65535; the value itself is not clamped.
		return "S32,0,65535|" + value;
	}

	public static byte[] reqSimpleGet(String l2, String l3, int resIdSequence) {
		// The sequence is a string-array resource, read through the application context.
		return reqSimpleGet(l2, l3, array(resIdSequence));
	}

	public static byte[] reqSimpleGet(String l2, String l3, String[] sequence) {
		// With no params every field goes out empty, which asks the panel for its values.
		return frame(create(l2, l3, null, sequence));
	}

	/**
	 * Sends the labels of sequence in order with their values from params (empty when absent);
	 * other keys of params are not sent.
	 */
	public static byte[] setSimpleParaOrderly(String l2, String l3, HashMap<String, String> params, String[] sequence) {
		return frame(create(l2, l3, params, sequence));
	}

	public static byte[] setSimpleParaOrderly(String l2, String l3, HashMap<String, String> params, int resIdSequence) {
		return setSimpleParaOrderly(l2, l3, params, array(resIdSequence));
	}

	public static byte[] setSimpleParaNoPrefix(String l2, String l3, HashMap<String, String> params, int resIdSequence) {
		return setSimpleParaNoPrefix(l2, l3, params, array(resIdSequence));
	}

	public static byte[] setSimpleParaNoPrefix(String l2, String l3, HashMap<String, String> params, String[] sequence) {
		return docToBytesNoPrefix(create(l2, l3, params, sequence));
	}

	public static byte[] getList(int offset, String l3) {
		// Total and Ln go out empty; only Offset carries a value.
		return getList(offset, "Host", l3, new String[] {"Total", "Offset", "Ln"});
	}

	public static byte[] getList(int offset, String l2, String l3, String[] sequence) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Offset", setS32Value(offset));
		return frame(create(l2, l3, params, sequence));
	}

	public static byte[] getP2PServer() {
		return frame(create("Pair", "P2p", "Addr", null, "Flag", null));
	}

	public static byte[] getTokenServer() {
		// A null push token is sent as "STR,0|".
		return frame(create("Pair", "Token", "Token", setStrValue(MaApplication.getPushToken()), "Type", "TYP,ANDROID|0"));
	}

	public static byte[] setByway(int type, String value) {
		// The value goes out exactly as given, so the caller must supply its head.
		return frame(create("Host", "SetByway", "Pos", setS32Value(type), "Value", value));
	}

	public static byte[] SetWireless(String l3, int pos, String value) {
		return frame(create("Host", l3, "Pos", setS32Value(pos), "Code", setStrValue(value)));
	}

	public static byte[] getWirelessStudy() {
		return frame(create("Host", "WlsStudy", "Code", null, "Type", null));
	}

	public static byte[] getWirelessAlarmStudy() {
		return frame(create("Host", "ConfigWlWaring"));
	}

	public static byte[] startFskWirelessStudy(boolean isStart) {
		return frame(create("Host", "FskStudy", "En", isStart ? "BOL|T" : "BOL|F"));
	}

	public static byte[] setWirelessSave(StructSettingWirelessAutoCode code) {
		// code must not be null; the learnt code and type are sent back unchanged.
		return frame(create("Host", "WlsSave", "Code", setStrValue(code.getCode()), "Type", setS32Value(code.getType())));
	}

	public static byte[] getSendby(String value) {
		return frame(create("Host", "GetSendby", "Value", value));
	}

	public static byte[] deleteFskWirelessDev(int devId) {
		return frame(create("Host", "DelFskDev", "Pos", setS32Value(devId)));
	}

	public static byte[] getFskSingleDevStatus(int devId) {
		String[] labels = array(R.array.GetFskDevStatus);
		// Pos goes first, ahead of the resource labels, because elements are sent in sequence
		// order.
		String[] sequence = new String[labels.length + 1];
		sequence[0] = "Pos";
		System.arraycopy(labels, 0, sequence, 1, labels.length);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Pos", setS32Value(devId));
		return frame(create("Host", "GetFskDevStatus", params, sequence));
	}

	public static byte[] reqRebootHost() {
		return frame(create("Host", "Reset"));
	}

	public static byte[] scanWirelessSwitch() {
		return frame(create("Host", "SwScan"));
	}

	public static byte[] root() {
		Document doc = XmlServer.getDocument();
		// A bare Root with no Err, unlike the documents from create().
		doc.appendChild(doc.createElement("Root"));
		return docToBytesNoPrefix(doc);
	}

	public static byte[] playbackOpen(String recordFile, int position) {
		return docToBytesNoPrefix(create("Client", "PlaybackOpen", "File", setStrValue(recordFile), "Pos", setS32Value(position)));
	}

	public static byte[] playbackClose() {
		return docToBytesNoPrefix(create("Client", "PlaybackClose"));
	}

	public static byte[] docToBytes(Document doc) {
		return frame(doc);
	}

	public static byte[] docToBytesNoPrefix(Document doc) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// No XML declaration, so the bytes start at <Root>.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(os));
			return os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this returns an empty array, never null.
			return new byte[0];
		}
	}

	/**
	 * Appends the device as List<n> of the DevList document and counts it in ListN and TotalN.
	 */
	public static void addIpcToDoc(Document doc, StructP2pDevInfo ipc) {
		String path = "/Root/Push/GetDevList/";
		// ListN is the count so far and also the index of the next slot: with 2 devices listed,
		// the new one becomes List2.
		Node node = XmlServer.getNode(doc, path + "ListN");
		int n = node == null ? 0 : getS32Value(node.getTextContent());
		String psw = ipc.getPsw() == null ? "" : ipc.getPsw();
		XmlServer.setXmlNodeValue(doc, path + "List" + n + "/Did", setStrValue(ipc.getDid()));
		// The password goes out with a PWD head and its UTF-8 byte length; null is sent as empty.
		XmlServer.setXmlNodeValue(doc, path + "List" + n + "/Psw", "PWD," + psw.getBytes(UTF8).length + "|" + psw);
		XmlServer.setXmlNodeValue(doc, path + "List" + n + "/EventNum", setS32Value(ipc.getNoticeCnt()));
		XmlServer.setXmlNodeValue(doc, path + "List" + n + "/Owner", setStrValue(ipc.getTel()));
		XmlServer.setXmlNodeValue(doc, path + "List" + n + "/Name", setStrValue(ipc.getName()));
		for (String name : new String[] {"ListN", "TotalN"}) {
			// ListN and TotalN are both set to n + 1, so they stay equal after each add.
			XmlServer.setXmlNodeValue(doc, path + name, "S32,0,2|" + (n + 1));
		}
	}

	private static byte[] frame(Document doc) {
		// The string from getXml is encoded as UTF-8 to match the byte counts in the STR heads.
		return XmlServer.getXml(new DOMSource(doc.getDocumentElement())).getBytes(UTF8);
	}

	private static String[] array(int resId) {
		return MaApplication.getContext().getResources().getStringArray(resId);
	}

	/**
	 * Root/l2/l3 with one element per label of sequence (text from params, empty when absent),
	 * then an empty Err unless the sequence has one.
	 */
	private static Document create(String l2, String l3, HashMap<String, String> params, String[] sequence) {
		Document doc = XmlServer.getDocument();
		Element root = doc.createElement("Root");
		Element e2 = doc.createElement(l2);
		Element e3 = doc.createElement(l3);
		doc.appendChild(root);
		root.appendChild(e2);
		e2.appendChild(e3);
		// A null sequence still gives Root/l2/l3 holding only Err.
		List<String> list = sequence == null ? new ArrayList<String>() : Arrays.asList(sequence);
		for (String label : list) {
			Element e = doc.createElement(label);
			String value = params == null ? null : params.get(label);
			// An absent or null value leaves an empty element, so the label is still sent.
			if (value != null) {
				e.appendChild(doc.createTextNode(value));
			}
			e3.appendChild(e);
		}
		// Err goes last unless the caller placed it in the sequence.
		if (!list.contains("Err")) {
			e3.appendChild(doc.createElement("Err"));
		}
		return doc;
	}

	// create() with the fields given as name, value, name, value...
	private static Document create(String l2, String l3, String... fields) {
		HashMap<String, String> params = new HashMap<String, String>();
		// An odd count drops the last name: ("A", "1", "B") sends only A.
		String[] sequence = new String[fields.length / 2];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = fields[2 * i];
			// A name given twice is sent twice, both times with its last value.
			params.put(sequence[i], fields[2 * i + 1]);
		}
		return create(l2, l3, params, sequence);
	}

	// The element l3 under a child l2 of the root (any child when l2 is null).
	private static Element find(Document doc, String l2, String l3) {
		if (doc == null || doc.getDocumentElement() == null || l3 == null) {
			return null;
		}
		// The first match in document order wins.
		for (Element e2 : children(doc.getDocumentElement())) {
			if (l2 == null || l2.equals(e2.getNodeName())) {
				Element e3 = child(e2, l3);
				if (e3 != null) {
					return e3;
				}
			}
		}
		return null;
	}

	private static List<Element> children(Node node) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Element e, String name) {
		for (Element c : children(e)) {
			if (c.getNodeName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	// The items of a list: every child other than Total, Offset, Ln, Err and Mode.
	private static List<Element> items(Element e) {
		List<Element> list = children(e);
		// Walks backwards, so a removal never shifts the indices still to visit.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (LIST_FIELDS.contains(list.get(i).getNodeName())) {
				list.remove(i);
			}
		}
		return list;
	}

	private static String text(Element e) {
		// An element with no child nodes gives null rather than "".
		return e == null || !e.hasChildNodes() ? null : e.getTextContent();
	}

	private static HashMap<String, String> fields(Element e) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (e != null) {
			for (Element c : children(e)) {
				// A repeated field name keeps only its last value.
				map.put(c.getNodeName(), text(c));
			}
		}
		return map;
	}

	private static String err(Element e) {
		// "ERR|00" gives "00"; a bare "00" without '|' gives null.
		return e == null ? null : getLabelResult(text(child(e, "Err")));
	}

	private static int errNo(Element e) {
		try {
			// parseInt throws NumberFormatException on null, so a missing Err also gives -1.
			return Integer.parseInt(err(e));
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	private static StructMuxList muxList(Element e) {
		if (e == null) {
			return null;
		}
		StructMuxList st = new StructMuxList();
		st.setTotal(getS32Value(text(child(e, "Total"))));
		st.setOffset(getS32Value(text(child(e, "Offset"))));
		return st;
	}
}
