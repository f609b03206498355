/*
 * Exercises CtrlManage's control link against the panel, with no screen involved. Replies come
 * back as messages on a handler that runs on its own HandlerThread. Messages with what 41222 carry
 * a StructDocument and are put on a blocking queue. Each test sends one or two requests and takes
 * the replies from the queue in order with a bounded wait. Login, set-then-get and unlogin are
 * checked, and so is the NetCore lookup from name to address.
 */
package com.seldeto.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.alrario.AppTest;
import com.seldeto.api.NetCore;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The control link (CtrlManage -> ComCore) against the panel stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class CtrlManagePanelTest extends AppTest {
	/**
	 * Hosts the handler's looper so replies are handled off the main looper.
	 */
	private HandlerThread m_thread;
	private Handler m_handler;
	/**
	 * Replies in arrival order, filled on m_thread and read by the test thread.
	 */
	private final BlockingQueue<StructDocument> m_queue = new LinkedBlockingQueue<StructDocument>();

	@Before
	public void setUp() {
		// replies arrive on the link's thread; a handler on its own looper needs no main-looper idling
		m_thread = new HandlerThread("replies");
		m_thread.start();
		// add returns true, so a 41222 message counts as handled; others return false and fall
		// through to Handler's default handleMessage.
		m_handler = new Handler(m_thread.getLooper(), msg -> msg.what == 41222 && m_queue.add((StructDocument) msg.obj));
		// Runs only after m_handler exists.
		link();
	}

	@After
	public void tearDown() {
		// Ends this test's looper thread so threads do not pile up across tests.
		m_thread.quit();
	}

	private StructDocument reply() throws InterruptedException {
		// Waits up to 10 seconds; null means the panel never answered, and the assertion reports
		// that.
		StructDocument doc = m_queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("no reply from the panel", doc);
		return doc;
	}

	@Test
	public void loginReachesHandlerWithClientReply() throws Exception {
		CtrlManage.getSingleton().login(m_handler, "admin", "123456");
		StructDocument doc = reply();
		assertEquals("Client", doc.getLastLabel());
		assertTrue(XmlDevice.parseReqIsSuccess(doc.getDocument()));
		// The login reply's third-level Mode decodes to 1.
		assertEquals(1, XmlDevice.getS32Value(XmlDevice.parseThird(doc.getDocument()).get("Mode")));
	}

	@Test
	public void getAfterSetReturnsStoredValue() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("DevStatus", "TYP,ARM|0");
		String[] labels = {"DevStatus"};
		CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetAlarmStatus", params, labels);
		// The get is sent only after the set reply has arrived, so it reads the stored value.
		assertTrue(XmlDevice.parseSetIsSuccess(reply().getDocument(), "Host", "SetAlarmStatus"));
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetAlarmStatus", labels);
		StructDocument doc = reply();
		assertEquals("GetAlarmStatus", doc.getLastLabel());
		assertEquals("TYP,ARM|0", XmlDevice.parseThird(doc.getDocument()).get("DevStatus"));
	}

	@Test
	public void unloginDeliversHostUnLogin() throws Exception {
		CtrlManage.getSingleton().reqUnLogin(m_handler);
		// Unlogin's reply carries HostUnLogin as its first label.
		assertEquals("HostUnLogin", reply().getArrayLabels()[0]);
	}

	@Test
	public void domainToIpResolvesLocalhost() {
		// 16 bytes hold a dotted address plus its terminator.
		byte[] ip = new byte[16];
		NetCore.SIDomainToIp(ip, "localhost");
		assertEquals("127.0.0.1", new String(ip, 0, 9));
		assertEquals(0, ip[9]);
	}
}
