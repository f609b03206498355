package panel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Panel stand-in (not the panel's firmware): plays the alarm panel and its server on loopback for tests and tries.
 * TCP frames both ways: "@ieM" + %04d body chars + %04d pack number + "0000" + body + pack number; replies echo the
 * pack number, pushes use 0000. UDP on the same port: bare XML requests (camera search: /Root/Ndk/SdOnlineDev with
 * Offset) get the same answers; Wi-Fi provisioning ("SMARTCONFIG\n...") gets "SMARTCONFIG-ACK\n" + SmartConfig/Mac.
 * Run: java stubs/panel/PanelStandIn.java [port] [seed.xml]; a line "alarm <cid> <zone> [name]" pushes an alarm.
 */
public class PanelStandIn {
	private static final int PAGE = 8;
	private final Document m_docSeed;
	private final Map<String, Element> m_mapRecord = new HashMap<String, Element>();
	private final List<OutputStream> m_listPush = new CopyOnWriteArrayList<OutputStream>();
	private final List<Socket> m_listSocket = new CopyOnWriteArrayList<Socket>();
	private ServerSocket m_server;
	private DatagramSocket m_udp;
	private long m_s64Aid;

	public PanelStandIn(File seed) throws Exception {
		this(new FileInputStream(seed));
	}

	public PanelStandIn(InputStream seed) throws Exception {
		try {
			m_docSeed = parse(seed);
		} finally {
			seed.close();
		}
		for (Element l2 : children(m_docSeed.getDocumentElement())) {
			for (Element rec : children(l2)) {
				m_mapRecord.put(rec.getTagName(), rec);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		PanelStandIn panel = new PanelStandIn(new File(args.length > 1 ? args[1] : "stubs/panel/seed.xml"));
		System.out.println("Panel stand-in listening on loopback port " + panel.start(args.length > 0 ? Integer.parseInt(args[0]) : 18034));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+", 4);
			if (w.length >= 3 && w[0].equals("alarm") && w[2].matches("\\d+")) {
				panel.pushAlarm(w[1], Integer.parseInt(w[2]), w.length > 3 ? w[3] : "");
			} else if (!line.trim().isEmpty()) {
				System.out.println("usage: alarm <cid> <zone> [name]");
			}
		}
	}

	/** Listens on loopback (TCP and UDP, same port; 0 = any free one) and returns the port. */
	public int start(int port) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		m_server = new ServerSocket(port, 50, lo);
		m_udp = new DatagramSocket(m_server.getLocalPort(), lo);
		new Thread(this::accept).start();
		new Thread(this::udp).start();
		return m_server.getLocalPort();
	}

	public void stop() {
		try {
			m_server.close();
			m_udp.close();
			for (Socket s : m_listSocket) {
				s.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Raw stored text of a field of a record (records are named like the reply's L3, e.g. GetAlarmStatus). */
	public synchronized String getValue(String record, String field) {
		Element rec = m_mapRecord.get(record);
		return rec == null ? null : fields(rec).get(field);
	}

	public synchronized void pushAlarm(String cid, int zone, String name) throws IOException {
		m_s64Aid = Math.max(m_s64Aid + 1, System.currentTimeMillis());
		StringBuilder hex = new StringBuilder();
		for (byte b : name.getBytes("GB2312")) {
			hex.append(String.format("%02X", b));
		}
		String aid = Long.toString(m_s64Aid);
		String body = "<Root><Host><Alarm><Aid>STR," + aid.length() + "|" + aid + "</Aid><Cid>STR,4|" + esc(cid)
				+ "</Cid><Zone>S32,0,999|" + zone + "</Zone><ZoneName>GBA," + hex.length() / 2 + "|" + hex
				+ "</ZoneName><Time>STR,19|" + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date())
				+ "</Time><Err>ERR|00</Err></Alarm></Host></Root>";
		for (OutputStream out : m_listPush) {
			try {
				send(out, "0000", body);
			} catch (IOException e) {
				m_listPush.remove(out);
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				final Socket s = m_server.accept();
				m_listSocket.add(s);
				new Thread(() -> serve(s)).start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	private void serve(Socket s) {
		OutputStream out = null;
		try {
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			out = s.getOutputStream();
			for (String[] frame; (frame = readFrame(in)) != null; ) {
				String reply = answer(frame[1], out);
				if (reply != null) {
					send(out, frame[0], reply);
				}
			}
		} catch (Exception e) {
			// connection gone
		} finally {
			m_listPush.remove(out);
			m_listSocket.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void udp() {
		byte[] b = new byte[65507];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(b, b.length);
				m_udp.receive(p);
				String text = new String(b, 0, p.getLength(), StandardCharsets.UTF_8);
				String reply = text.startsWith("SMARTCONFIG\n") ? "SMARTCONFIG-ACK\n" + value(getValue("SmartConfig", "Mac")) : answer(text, null);
				if (reply != null) {
					byte[] r = reply.getBytes(StandardCharsets.UTF_8);
					m_udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** Returns {pack number, body} of the next frame, or null at the end of the stream. */
	private static String[] readFrame(Reader in) throws IOException {
		String magic = "@ieM";
		for (int i = 0; i < 4; ) {
			int c = in.read();
			if (c < 0) {
				return null;
			}
			i = c == magic.charAt(i) ? i + 1 : (c == '@' ? 1 : 0);
		}
		String head = read(in, 12);
		String body = read(in, Integer.parseInt(head.substring(0, 4)));
		read(in, 4);
		return new String[]{head.substring(4, 8), body};
	}

	private static String read(Reader in, int n) throws IOException {
		char[] c = new char[n];
		for (int i = 0; i < n; ) {
			int k = in.read(c, i, n - i);
			if (k < 0) {
				throw new EOFException();
			}
			i += k;
		}
		return new String(c);
	}

	private static void send(OutputStream out, String pack, String body) throws IOException {
		synchronized (out) {
			out.write(("@ieM" + String.format("%04d", body.length()) + pack + "0000" + body + pack).getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/** The panel's answer to one request document, or null if it is not one. */
	private synchronized String answer(String xml, OutputStream out) {
		Element root;
		try {
			root = parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
		if (root.getTagName().equals("Alive")) {
			return "<Alive/>";
		}
		List<Element> l2s = children(root);
		if (l2s.isEmpty() || children(l2s.get(0)).isEmpty()) {
			return null;
		}
		String l2 = l2s.get(0).getTagName();
		Element l3 = children(l2s.get(0)).get(0);
		String name = l3.getTagName();
		if (name.equals("UnLogin")) {
			return "<HostUnLogin><" + l2 + "><UnLogin><Err>ERR|00</Err></UnLogin></" + l2 + "></HostUnLogin>";
		}
		if (name.equals("Push") && out != null) {
			m_listPush.add(out);
		}
		Map<String, String> req = fields(l3);
		String key = name.startsWith("Set") || name.startsWith("Del") ? "Get" + name.substring(3) : name;
		Element rec = m_mapRecord.get(key);
		StringBuilder sb = new StringBuilder();
		String err = "00";
		if (name.equals("Client")) {
			Map<String, String> seed = fields(rec);
			if (!value(seed.get("Id")).equals(value(req.get("Id"))) || !value(seed.get("Pwd")).equals(value(req.get("Pwd")))) {
				err = "01";
			} else {
				for (Map.Entry<String, String> f : seed.entrySet()) {
					if (!f.getKey().equals("Id") && !f.getKey().equals("Pwd")) {
						append(sb, f.getKey(), f.getValue());
					}
				}
			}
		} else if (name.startsWith("Del") && rec != null && req.containsKey("Pos")) {
			List<Element> items = items(rec);
			int pos = toInt(value(req.get("Pos")));
			if (pos >= 0 && pos < items.size()) {
				rec.removeChild(items.get(pos));
			} else {
				err = "01";
			}
		} else if (name.equals("WlsSave")) {
			// the learnt code goes into the first empty slot of its device list (Type: 0 remote, 1 sensor, 2 switch)
			Element list = m_mapRecord.get(new String[] { "GetRemote", "GetSensor", "GetSwitch" }[toInt(value(req.get("Type"))) % 3]);
			err = "01";
			for (Element item : items(list)) {
				if (err.equals("01") && value(item.getTextContent()).matches("0*")) {
					item.setTextContent("STR,9|" + value(req.get("Code")));
					err = "00";
				}
			}
		} else if (name.equals("OpSwitch")) {
			Map<String, String> status = new LinkedHashMap<String, String>();
			status.put("Pos", req.get("Pos"));
			status.put("Status", req.get("En"));
			err = store(m_mapRecord.get("GetSwitchInfo"), status);
			for (Map.Entry<String, String> f : status.entrySet()) {
				append(sb, f.getKey(), f.getValue());
			}
		} else if (name.matches("Ipc(Add|Edit|Del)")) {
			err = ipc(name, req);
			for (Map.Entry<String, String> f : req.entrySet()) {
				append(sb, f.getKey(), f.getValue());
			}
		} else if (req.containsKey("Offset")) {
			page(sb, rec, req.get("Offset"));
		} else {
			if (name.startsWith("Set")) {
				if (rec == null) {
					rec = m_docSeed.createElement(key);
					m_mapRecord.put(key, rec);
				}
				// a panel reports each change of its arm state on the push link; clearing an alarm is no arm state
				String strOld = value(fields(rec).get("DevStatus"));
				Map<String, String> set = new LinkedHashMap<String, String>(req);
				set.values().removeIf(v -> v != null && v.startsWith("TYP,CLEAR|"));
				err = store(rec, set);
				String strNew = value(fields(rec).get("DevStatus"));
				if (name.matches("Set(Alarm|Area)Status") && strNew.matches("[012]") && !strNew.equals(strOld)) {
					try {
						pushAlarm(new String[] { "3401", "1401", "3441" }[toInt(strNew)], 0, "");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			for (Map.Entry<String, String> f : req.entrySet()) {
				String stored = rec == null || name.startsWith("Set") ? null : fields(rec).get(f.getKey());
				append(sb, f.getKey(), stored != null ? stored : f.getValue());
			}
		}
		return "<Root><" + l2 + "><" + name + ">" + sb + "<Err>ERR|" + err + "</Err></" + name + "></" + l2 + "></Root>";
	}

	/** Stores the sent (non-empty) fields; with Pos into a list record, into that item. */
	private String store(Element rec, Map<String, String> req) {
		List<Element> items = items(rec);
		Element target = rec;
		if (req.containsKey("Pos") && !items.isEmpty()) {
			int pos = toInt(value(req.get("Pos")));
			if (pos < 0 || pos >= items.size()) {
				return "01";
			}
			target = items.get(pos);
		}
		for (Map.Entry<String, String> f : req.entrySet()) {
			if (f.getValue() == null || (target != rec && f.getKey().equals("Pos"))) {
				continue;
			}
			if (target != rec && children(target).isEmpty()) {
				target.setTextContent(f.getValue());
				break;
			}
			Element e = child(target, f.getKey());
			if (e == null) {
				e = (Element) target.appendChild(m_docSeed.createElement(f.getKey()));
			}
			e.setTextContent(f.getValue());
		}
		return "00";
	}

	/** The camera list (IpcList) by Did: IpcAdd appends a camera, IpcEdit rewrites it, IpcDel removes it. */
	private String ipc(String name, Map<String, String> req) {
		Element list = m_mapRecord.get("IpcList");
		if (list == null) {
			list = m_docSeed.createElement("IpcList");
			m_mapRecord.put("IpcList", list);
		}
		Element item = null;
		for (Element e : items(list)) {
			if (value(fields(e).get("Did")).equals(value(req.get("Did")))) {
				item = e;
			}
		}
		if (name.equals("IpcAdd") == (item != null)) {
			return "01";
		}
		if (name.equals("IpcDel")) {
			list.removeChild(item);
			return "00";
		}
		return store(item != null ? item : (Element) list.appendChild(m_docSeed.createElement("L" + items(list).size())), req);
	}

	private void page(StringBuilder sb, Element rec, String offset) {
		List<Element> items = rec == null ? new ArrayList<Element>() : items(rec);
		int off = Math.max(0, toInt(value(offset)));
		int n = Math.max(0, Math.min(PAGE, items.size() - off));
		append(sb, "Total", "S32,0,65535|" + items.size());
		append(sb, "Offset", "S32,0,65535|" + off);
		append(sb, "Ln", "S32,0,255|" + n);
		if (rec != null) {
			for (Map.Entry<String, String> f : fields(rec).entrySet()) {
				if (!f.getKey().matches("L\\d+|Total|Offset|Ln")) {
					append(sb, f.getKey(), f.getValue());
				}
			}
		}
		for (int i = 0; i < n; i++) {
			Element item = items.get(off + i);
			sb.append("<L").append(i).append('>');
			if (children(item).isEmpty()) {
				sb.append(esc(item.getTextContent()));
			}
			for (Element f : children(item)) {
				append(sb, f.getTagName(), f.getTextContent());
			}
			sb.append("</L").append(i).append('>');
		}
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setErrorHandler(new DefaultHandler());
		return db.parse(in);
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static List<Element> items(Element rec) {
		List<Element> list = new ArrayList<Element>();
		for (Element e : children(rec)) {
			if (e.getTagName().matches("L\\d+")) {
				list.add(e);
			}
		}
		return list;
	}

	private static Element child(Element e, String name) {
		for (Element c : children(e)) {
			if (c.getTagName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** Field name -> text (null when empty) of the element children, Err left out. */
	private static Map<String, String> fields(Element e) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (e != null) {
			for (Element c : children(e)) {
				if (!c.getTagName().equals("Err")) {
					map.put(c.getTagName(), c.getTextContent().isEmpty() ? null : c.getTextContent());
				}
			}
		}
		return map;
	}

	private static String value(String raw) {
		return raw == null || raw.indexOf('|') < 0 ? "" : raw.substring(raw.indexOf('|') + 1);
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void append(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>').append(text == null ? "" : esc(text)).append("</").append(name).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
