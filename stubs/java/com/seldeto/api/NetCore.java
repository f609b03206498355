package com.seldeto.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The panel maker's native camera library. SIDomainToIp is a real replacement (name resolution). The camera link (NA*)
 * and video player (VP*) are a plain stand-in: a device table whose logins succeed, a LAN search that asks the panel
 * stand-in over UDP (host of the last net info, else this machine), players that keep state, report a frame through
 * VPCallBack and write small placeholder pictures and recordings.
 */
public class NetCore {
	private static final String NO_DID = "0000-000000-00000";
	private static final Map<Long, Manager> s_mapManager = new ConcurrentHashMap<Long, Manager>();
	private static final Map<Long, Player> s_mapPlayer = new ConcurrentHashMap<Long, Player>();

	static class Manager {
		volatile Object m_objCallBack;
		volatile boolean m_bIsRunning;
		final Map<String, String> m_mapDev = new ConcurrentHashMap<String, String>();
		final Set<String> m_setOnline = ConcurrentHashMap.newKeySet();
	}

	static class Player {
		volatile Object m_objCallBack;
		volatile boolean m_bIsPlay, m_bIsAudio, m_bIsPause, m_bIsRecord, m_bIsFastMode;
	}

	public static void SIDomainToIp(byte[] out, String host) {
		try {
			for (InetAddress a : InetAddress.getAllByName(host)) {
				if (a instanceof Inet4Address) {
					byte[] ip = a.getHostAddress().getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(ip, 0, out, 0, Math.min(ip.length, out.length - 1));
					return;
				}
			}
		} catch (IOException e) {
			// not resolvable: the array stays zero
		}
	}

	public static long NAOpenHandle(int n) {
		long h = ComCore.s_s64Handle.incrementAndGet();
		s_mapManager.put(h, new Manager());
		return h;
	}

	public static void NASetCallBack(long h, Object cb) {
		Manager m = s_mapManager.get(h);
		if (m != null) {
			m.m_objCallBack = cb;
		}
	}

	public static void NAInit(long h) {
	}

	public static void NAUnInit(long h) {
	}

	public static void NASetServer(long h, String server) {
	}

	public static void NASetNetInfo(long h, byte[] info, int len) {
	}

	public static void NAStartRun(long h) {
		Manager m = s_mapManager.get(h);
		if (m != null) {
			m.m_bIsRunning = true;
		}
	}

	public static void NAStopRun(long h) {
		Manager m = s_mapManager.get(h);
		if (m != null) {
			m.m_bIsRunning = false;
			m.m_setOnline.clear();
		}
	}

	public static boolean NAIsRunning(long h) {
		Manager m = s_mapManager.get(h);
		return m != null && m.m_bIsRunning;
	}

	public static void NACloseHandle(long h) {
		s_mapManager.remove(h);
	}

	public static int NAAddDev(long h, byte[] info, int len) {
		Manager m = s_mapManager.get(h);
		if (m == null) {
			return -1;
		}
		m.m_mapDev.put(ComCore.cString(info, 212, 32), ComCore.cString(info, 0, 32));
		return 0;
	}

	public static void NADelDev(long h, String did) {
		Manager m = s_mapManager.get(h);
		if (m != null && did != null) {
			m.m_mapDev.remove(did);
			m.m_setOnline.remove(did);
		}
	}

	public static boolean NAIsConnected(long h, String did) {
		Manager m = s_mapManager.get(h);
		return m != null && did != null && m.m_setOnline.contains(did);
	}

	/** A device in the table answers every login with success. */
	public static void NAReqDeviceXmlLogin(long h, final String did, byte[] xml, int len) {
		final Manager m = s_mapManager.get(h);
		if (m == null || did == null || !m.m_mapDev.containsKey(did)) {
			return;
		}
		final String name = m.m_mapDev.get(did);
		new Thread(new Runnable() {
			@Override
			public void run() {
				m.m_setOnline.add(did);
				report(m, did, "<Root><Client><Login><Err>ERR|00</Err><DevStatus>S32,0,2|1</DevStatus><DevType>S32,0,255|0</DevType>"
						+ "<Version>S32,0,9999|100</Version><Ch>S32,0,64|1</Ch><VideoStatus>S32,0,1|0</VideoStatus><DevName>STR,"
						+ name.length() + "|" + name + "</DevName><UserNo>S32,0,255|1</UserNo></Login></Client></Root>");
			}
		}).start();
	}

	public static void NAReqDeviceXml(long h, String did, byte[] xml, int len) {
	}

	public static void NAKeepAlive(long h, String did, boolean on) {
	}

	/** Asks the panel stand-in for the cameras on the LAN; no answer is reported as an empty list. */
	public static void NASearchOnce(long h) {
		final Manager m = s_mapManager.get(h);
		if (m == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String doc = "<Root><Ndk><SdOnlineDev><Total>S32,0,255|0</Total><Offset>S32,0,255|0</Offset><Ln>S32,0,255|0</Ln>"
						+ "<Err>ERR|00</Err></SdOnlineDev></Ndk></Root>";
				DatagramSocket s = null;
				try {
					s = new DatagramSocket();
					s.setSoTimeout(3000);
					byte[] b = "<Root><Ndk><SdOnlineDev><Total/><Offset>S32,0,255|0</Offset><Ln/><Err/></SdOnlineDev></Ndk></Root>"
							.getBytes(StandardCharsets.UTF_8);
					String host = ComCore.s_strHost;
					s.send(new DatagramPacket(b, b.length, host != null ? InetAddress.getByName(host) : InetAddress.getLoopbackAddress(),
							ComCore.s_s32Port > 0 ? ComCore.s_s32Port : 18034));
					DatagramPacket p = new DatagramPacket(new byte[65507], 65507);
					s.receive(p);
					doc = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (s != null) {
						s.close();
					}
				}
				report(m, NO_DID, doc);
			}
		}).start();
	}

	public static void NAStopSearchInfo(long h) {
	}

	public static int NASetDownloadPath(long h, String devPath, String localPath) {
		return 0;
	}

	/** NACallBack payload: the DID as 32 NUL-padded GBK bytes, then the XML. */
	private static void report(Manager m, String did, String xml) {
		byte[] d = did.getBytes(Charset.forName("GBK"));
		byte[] x = xml.getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[32 + x.length];
		System.arraycopy(d, 0, b, 0, Math.min(d.length, 32));
		System.arraycopy(x, 0, b, 32, x.length);
		ComCore.call(m.m_objCallBack, "NACallBack", new Class<?>[]{byte[].class}, (Object) b);
	}

	public static long VPOpenHandle(int n) {
		long h = ComCore.s_s64Handle.incrementAndGet();
		s_mapPlayer.put(h, new Player());
		return h;
	}

	public static void VPSetNetManageAll(long h, long na) {
	}

	public static void VPSetCallBack(long h, Object cb) {
		Player p = s_mapPlayer.get(h);
		if (p != null) {
			p.m_objCallBack = cb;
		}
	}

	public static void VPSetNetInfo(long h, byte[] info, int len) {
	}

	public static boolean VPIsPlay(long h) {
		Player p = s_mapPlayer.get(h);
		return p != null && p.m_bIsPlay;
	}

	public static boolean VPIsAudio(long h) {
		Player p = s_mapPlayer.get(h);
		return p != null && p.m_bIsAudio;
	}

	public static boolean VPIsPause(long h) {
		Player p = s_mapPlayer.get(h);
		return p != null && p.m_bIsPause;
	}

	public static boolean VPIsRecord(long h) {
		Player p = s_mapPlayer.get(h);
		return p != null && p.m_bIsRecord;
	}

	public static boolean VPIsFastMode(long h) {
		Player p = s_mapPlayer.get(h);
		return p != null && p.m_bIsFastMode;
	}

	/** Starts playing and reports the first frame (code 1) from the player's own thread. */
	private static int play(long h) {
		final Player p = s_mapPlayer.get(h);
		if (p == null) {
			return -1;
		}
		p.m_bIsPlay = true;
		p.m_bIsPause = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ComCore.call(p.m_objCallBack, "VPCallBack", new Class<?>[]{int.class, int.class}, 1, 0);
			}
		}).start();
		return 0;
	}

	private static void stop(long h) {
		Player p = s_mapPlayer.get(h);
		if (p != null) {
			p.m_bIsPlay = false;
			p.m_bIsAudio = false;
			p.m_bIsRecord = false;
		}
	}

	public static int VPStartPlayLocalFile(long h, String path) {
		return new File(path).exists() ? play(h) : -1;
	}

	public static void VPStopPlayLocalFile(long h) {
		stop(h);
	}

	public static void VPPausePlay(long h) {
		pause(h, true);
	}

	public static void VPContinuePlay(long h) {
		pause(h, false);
	}

	public static void VPReqXmlPausePlayback(long h) {
		pause(h, true);
	}

	private static void pause(long h, boolean on) {
		Player p = s_mapPlayer.get(h);
		if (p != null) {
			p.m_bIsPause = on;
		}
	}

	public static int VPStartDownLoadVideoFile(long h, int recordIndex, String file) {
		return s_mapPlayer.containsKey(h) ? 0 : -1;
	}

	public static void VPStartDownLoadCloudVideoFile(long h, int start, String file) {
	}

	public static void VPStopDownLoadVideoFile(long h) {
	}

	public static int VPStartRecordVideo(long h, String dir) {
		Player p = s_mapPlayer.get(h);
		if (p == null || placeholder(dir, ".h264", new byte[]{0, 0, 0, 1}) != 0) {
			return -1;
		}
		p.m_bIsRecord = true;
		return 0;
	}

	public static void VPStopRecordVideo(long h) {
		Player p = s_mapPlayer.get(h);
		if (p != null) {
			p.m_bIsRecord = false;
		}
	}

	/** Writes a small grey bitmap as the snapshot. */
	public static int VPShotScreen(long h, String dir) {
		if (!s_mapPlayer.containsKey(h)) {
			return -1;
		}
		int w = 32, hgt = 24, size = 54 + w * 3 * hgt;
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54).putInt(40).putInt(w).putInt(hgt)
				.putShort((short) 1).putShort((short) 24).putInt(0).putInt(size - 54).putInt(2835).putInt(2835).putInt(0).putInt(0);
		while (b.hasRemaining()) {
			b.put((byte) 0x80);
		}
		return placeholder(dir, ".bmp", b.array());
	}

	private static int placeholder(String dir, String ext, byte[] data) {
		File f = new File(dir, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ext);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static int VPStartPlayReal(long h) {
		return play(h);
	}

	public static int VPStartPlayRealPre(long h) {
		return play(h);
	}

	public static void VPStopPlayReal(long h) {
		stop(h);
	}

	public static int VPCloseHandle(long h) {
		s_mapPlayer.remove(h);
		return 0;
	}

	public static void VPStartAudio(long h) {
		audio(h, true);
	}

	public static void VPStopAudio(long h) {
		audio(h, false);
	}

	private static void audio(long h, boolean on) {
		Player p = s_mapPlayer.get(h);
		if (p != null) {
			p.m_bIsAudio = on;
		}
	}

	public static void VPSetPtz(long h, int cmd) {
	}

	public static void VPSetPtzEx(long h, int cmd, int speed) {
	}

	public static void VPSetFastMode(long h) {
		fast(h, true);
	}

	public static void VPSetNormalMode(long h) {
		fast(h, false);
	}

	private static void fast(long h, boolean on) {
		Player p = s_mapPlayer.get(h);
		if (p != null) {
			p.m_bIsFastMode = on;
		}
	}

	public static void VPReqXmlStartPlayback(long h, byte[] xml, int len) {
		play(h);
	}

	public static void VPReqXmlStopPlayback(long h, byte[] xml, int len) {
		stop(h);
	}

	public static void VPOnNdkSurfaceCreated(long h) {
	}

	public static void VPOnNdkSurfaceChanged(long h, int width, int height) {
	}

	public static void VPOnNdkDrawFrame(long h) {
	}
}
