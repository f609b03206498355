/*
 * Checks XmlDevice's value-string helpers, document parsers and request builders on small
 * hand-written XML, plus XmlServer's device-list file. doc() turns a string into a Document, and
 * page() wraps list items in the header that the paged parsers read. The device-list test shares
 * the file across its calls, so their order matters: add, change password, remove.
 */
package com.tech.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrario.R;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructSettingWireless;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class XmlDeviceTest {
	/**
	 * Uses the platform default charset; input that cannot be parsed, such as a bare "0000", comes
	 * back as null.
	 */
	private static Document doc(String xml) {
		return XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(xml.getBytes()));
	}

	/**
	 * Fixes Total at 5, Offset at 2 and Ln at 2 with Err 00; callers swap "|5<" or "ERR|00" to
	 * vary the total or the error.
	 */
	private static String page(String name, String items) {
		return "<Root><Host><" + name + "><Total>S32,0,65535|5</Total><Offset>S32,0,65535|2</Offset><Ln>S32,0,255|2</Ln>"
				+ items + "<Err>ERR|00</Err></" + name + "></Host></Root>";
	}

	/**
	 * The value is taken after the first '|', so "a|b" keeps its inner bar. setStrValue writes 5
	 * as the count for a three-character string, so that count is not the char length.
	 */
	@Test
	public void valueHelpersReadEachHeadForm() {
		assertEquals(2, XmlDevice.getS32Value("TYP,STAY|2"));
		assertEquals(255, XmlDevice.getS32Value("S32,0,255|255"));
		assertEquals(0, XmlDevice.getS32Value(null));
		assertEquals("WIFI", XmlDevice.getStringTypeValue("TYP,WIFI|1"));
		assertEquals("a|b", XmlDevice.getStrResult("STR,3|a|b"));
		assertEquals("", XmlDevice.getStrResult("novalue"));
		assertNull(XmlDevice.getLabelResult("novalue"));
		assertEquals("STR,5|\u4f60ab", XmlDevice.setStrValue("\u4f60ab"));
	}

	/**
	 * Values stay as raw head|value strings. An empty element still gets its key, mapped to null,
	 * and a root without children gives an empty map.
	 */
	@Test
	public void parseThirdKeepsRawValuesAndEmptyFields() {
		HashMap<String, String> map = XmlDevice.parseThird(doc(
				"<Root><Pair><Client><Mode>S32,0,1|1</Mode><Version/><Err>ERR|00</Err></Client></Pair></Root>"));
		assertEquals("S32,0,1|1", map.get("Mode"));
		assertTrue(map.containsKey("Version"));
		assertNull(map.get("Version"));
		assertEquals("ERR|00", map.get("Err"));
		assertTrue(XmlDevice.parseThird(doc("<Alive/>")).isEmpty());
	}

	/**
	 * Success means Err 00 under the named two-level path; a wrong first level gives false, and
	 * parseErrNo gives -1 when the named node is absent.
	 */
	@Test
	public void successIsErrZeroUnderTheNamedNode() {
		Document ok = doc("<Root><Host><Reset><Err>ERR|00</Err></Reset></Host></Root>");
		Document fail = doc("<Root><Host><WlsSave><Err>ERR|03</Err></WlsSave></Host></Root>");
		assertTrue(XmlDevice.parseReqIsSuccess(ok));
		assertTrue(XmlDevice.parseSetIsSuccess(ok, "Host", "Reset"));
		assertFalse(XmlDevice.parseSetIsSuccess(ok, "Pair", "Reset"));
		assertFalse(XmlDevice.parseReqIsSuccess(fail));
		assertEquals(3, XmlDevice.parseErrNo(fail, "Host", "WlsSave"));
		assertEquals(-1, XmlDevice.parseErrNo(ok, "Host", "WlsSave"));
	}

	/**
	 * Total and Offset come from the header as given; each L element becomes one map; any nonzero
	 * Err yields null instead of a partial result.
	 */
	@Test
	public void mapPageKeepsPageStartAndSkipsListFields() {
		StructMutilList st = XmlDevice.parseMultilList(doc(page("GetLog",
				"<L0><Cid>STR,4|1100</Cid></L0><L1><Cid>STR,4|1401</Cid></L1>")), "GetLog");
		assertEquals(5, st.getTotal());
		assertEquals(2, st.getOffset());
		assertEquals(2, st.getList().size());
		assertEquals("STR,4|1401", st.getList().get(1).get("Cid"));
		assertNull(XmlDevice.parseMultilList(doc(page("GetLog", "").replace("ERR|00", "ERR|01")), "GetLog"));
	}

	@Test
	public void wirelessPageGivesNextOffset() {
		StructSettingWireless st = XmlDevice.parseWireless(doc(page("GetRemote",
				"<L0>STR,9|001005002</L0><L1>STR,9|000000000</L1>")), "GetRemote", false);
		assertEquals("001005002", st.getList().get(0));
		assertEquals(4, st.getOffset());
		assertTrue(st.isReqContinue());
		StructSettingWireless sw = XmlDevice.parseWireless(doc(page("SwList",
				"<L0><Mac>STR,12|A1B2C3D4E5F6</Mac></L0>").replace("|5<", "|3<")), "SwList", true);
		assertEquals("A1B2C3D4E5F6", sw.getWifiSwitchList().get(0).getMac());
		assertFalse(sw.isReqContinue());
	}

	@Test
	public void requestsAreFramedWithOnePackNumber() {
		String s = new String(XmlDevice.reqSimpleGet("Host", "GetAlarmStatus", R.array.GetAlarmStatusLabel));
		String body = "<Root><Host><GetAlarmStatus><DevStatus/><Err/></GetAlarmStatus></Host></Root>";
		assertEquals("@ieM" + String.format("%04d", body.length()), s.substring(0, 8));
		assertEquals(s.substring(8, 12), s.substring(s.length() - 4));
		assertEquals("0000" + body, s.substring(12, s.length() - 4));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Pos", "S32,0,255|1");
		params.put("Err", "ERR|00");
		assertEquals("<Root><Client><Login><Pos>S32,0,255|1</Pos><Area/><Err/></Login></Client></Root>",
				new String(XmlDevice.setSimpleParaNoPrefix("Client", "Login", params, new String[] {"Pos", "Area"})));
		assertTrue(new String(XmlDevice.setSimpleParaOrderly("Host", "ProgramFinish", params, null))
				.contains("<ProgramFinish><Err/></ProgramFinish>"));
	}

	@Test
	public void incomingFrameIsStrippedAndBadInputGivesNull() {
		Document d = doc("@ieM002100070000<HostUnLogin/>0007\0\0");
		assertArrayEquals(new String[] {"HostUnLogin", null, null}, XmlDevice.getXmlLabel(d));
		assertNull(doc("0000"));
		assertNull(XmlDevice.getXmlLabel(null));
	}

	/**
	 * Every test device shares tel "admin", and its name equals its did.
	 */
	private static StructP2pDevInfo dev(String did, String psw) {
		StructP2pDevInfo dev = new StructP2pDevInfo();
		dev.setDid(did);
		dev.setPsw(psw);
		dev.setTel("admin");
		dev.setName(did);
		return dev;
	}

	@Test
	public void deviceListFileTakesNewPasswordAndRemovals() {
		assertTrue(XmlServer.addToFile(dev("FOUS-000001-ABCDE", "old")));
		assertTrue(XmlServer.addToFile(dev("FOUS-000002-ABCDE", "pw2")));
		assertTrue(XmlServer.modifyPwdToFile(dev("FOUS-000001-ABCDE", "new"), 0));
		assertEquals("new", XmlServer.parseDevList(XmlServer.readDevListXmlFile()).get(0).getPsw());

		assertTrue(XmlServer.removeIpcToFile("FOUS-000001-ABCDE"));
		List<StructP2pDevInfo> list = XmlServer.parseDevList(XmlServer.readDevListXmlFile());
		assertEquals(1, list.size());
		assertEquals("FOUS-000002-ABCDE", list.get(0).getDid());
		assertTrue(XmlServer.removeIpcToFile("FOUS-000002-ABCDE"));
		assertTrue(XmlServer.parseDevList(XmlServer.readDevListXmlFile()).isEmpty());
	}
}
