// Stand-in for the storage server (test/start use only): the TCP protocol of PROTOCOL.md, its HTTP side and
// SSDP answers, all over a folder on this machine. Plain JDK; runs alone with `java standin.StandInServer`.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StandInServer {
	static final int MAGIC = 0x6C697665;
	static final SecureRandom RANDOM = new SecureRandom();

	final File mRoot;
	final String mPassword;
	volatile String mName;
	final String mUuid = UUID.randomUUID().toString();
	String mHost = "127.0.0.1";
	int mTcpPort, mHttpPort, mSsdpPort;
	/** Registered clients: id -> {type, name}. */
	final Map<String, String[]> mClients = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	final List<Conn> mConns = new CopyOnWriteArrayList<Conn>();
	final Store mStore;
	private ServerSocket mServerSocket;
	private HttpServer mHttp;
	private DatagramSocket mSsdp;
	private ScheduledExecutorService mTimer;

	public StandInServer(File root, String password, String name) {
		mRoot = root.getAbsoluteFile().toPath().normalize().toFile();
		mPassword = password == null || password.isEmpty() ? null : password;
		mName = name == null ? "StandIn" : name;
		mStore = new Store(this);
	}

	public void start() throws IOException {
		InetAddress addr = InetAddress.getByName(mHost);
		new File(mRoot, "Backup").mkdirs();
		mTimer = Executors.newSingleThreadScheduledExecutor(daemon());
		mServerSocket = new ServerSocket(mTcpPort, 50, addr);
		mTcpPort = mServerSocket.getLocalPort();
		mHttp = HttpServer.create(new InetSocketAddress(addr, mHttpPort), 0);
		mHttp.createContext("/", this::http);
		mHttp.setExecutor(Executors.newCachedThreadPool(daemon()));
		mHttp.start();
		mHttpPort = mHttp.getAddress().getPort();
		mSsdp = new DatagramSocket(new InetSocketAddress(addr, mSsdpPort));
		mSsdpPort = mSsdp.getLocalPort();
		thread(this::ssdp);
		thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(mServerSocket.accept());
					mConns.add(c);
					thread(c);
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	public void stop() {
		try {
			mServerSocket.close();
		} catch (Exception e) {
			// already closed
		}
		mSsdp.close();
		mHttp.stop(0);
		mTimer.shutdownNow();
		for (Conn c : mConns) c.close();
	}

	public int getTcpPort() { return mTcpPort; }

	public int getHttpPort() { return mHttpPort; }

	public int getSsdpPort() { return mSsdpPort; }

	public String getUuid() { return mUuid; }

	/** The administrator renames the server: 0x9000 with the new ServerInfo to every connection. */
	public void rename(String newName) {
		mName = newName;
		for (Conn c : mConns) if (c.key != null) c.notify(0x9000, serverInfo(new Wire.Out()));
	}

	/** The administrator deletes a client: it leaves the list and every connection gets 0x9004. */
	public void deleteClient(String clientId) {
		mClients.remove(clientId);
		for (Conn c : mConns) if (c.key != null) c.notify(0x9004, new Wire.Out().i(0));
	}

	/** One line of the administrator's input: `name NEW` or `delete-client ID`. */
	public void command(String line) {
		if (line.startsWith("name ")) rename(line.substring(5).trim());
		else if (line.startsWith("delete-client ")) deleteClient(line.substring(14).trim());
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
		if (a.get("--root") == null) {
			System.err.println("usage: --root DIR [--password PW] [--name NAME] [--host H] [--ssdp-port N]");
			System.exit(2);
		}
		StandInServer s = new StandInServer(new File(a.get("--root")), a.get("--password"), a.get("--name"));
		if (a.get("--host") != null) s.mHost = a.get("--host");
		if (a.get("--ssdp-port") != null) s.mSsdpPort = Integer.parseInt(a.get("--ssdp-port"));
		s.start();
		System.out.println("tcp " + s.getTcpPort() + "\nhttp " + s.getHttpPort() + "\nssdp " + s.getSsdpPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) s.command(line);
		// Without standard input (run in the background) it keeps serving until killed.
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	// ---------------------------------------------------------------- TCP

	/** One client connection: reads frames, answers with the request's seq and cmdId. */
	final class Conn implements Runnable {
		final Socket mSocket;
		volatile String key;
		String initToken = "", clientId = "", loadToken, session;
		volatile boolean logged;
		int mSeq;
		ScheduledFuture<?> mBeat;

		Conn(Socket s) { mSocket = s; }

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
				while (in.readInt() == MAGIC) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					Wire.In f = new Wire.In(frame);
					int flag = f.i();
					byte[] p = f.raw(f.i());
					if (flag == 1 && (p = aes(Cipher.DECRYPT_MODE, p)) == null) continue;
					Wire.In body = new Wire.In(p);
					int seq = body.i(), cmd = body.i();
					// Feedback to one of our notifications: accepted silently.
					if (cmd >= 0x9000 && cmd <= 0x9004) continue;
					Wire.Out rep;
					try {
						rep = answer(this, cmd, body);
					} catch (RuntimeException e) {
						rep = new Wire.Out().i(1);
					}
					send(seq, cmd, rep.bytes());
				}
			} catch (Exception e) {
				// connection ended
			} finally {
				close();
			}
		}

		byte[] aes(int mode, byte[] data) {
			try {
				Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
				c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
				return c.doFinal(data);
			} catch (Exception e) {
				return null;
			}
		}

		synchronized void send(int seq, int cmd, byte[] body) {
			byte[] p = new Wire.Out().i(seq).i(cmd).raw(body, false).bytes();
			boolean plain = cmd == 0x5000 || cmd == 0x6002;
			if (!plain) p = aes(Cipher.ENCRYPT_MODE, p);
			if (p == null) return;
			byte[] inner = new Wire.Out().i(plain ? 0 : 1).raw(p, true).bytes();
			try {
				OutputStream o = mSocket.getOutputStream();
				o.write(new Wire.Out().i(MAGIC).raw(inner, true).bytes());
				o.flush();
			} catch (IOException e) {
				close();
			}
		}

		void notify(int cmd, Wire.Out body) {
			int seq;
			synchronized (this) {
				seq = ++mSeq;
			}
			send(seq, cmd, body.bytes());
		}

		void close() {
			mConns.remove(this);
			logged = false;
			if (mBeat != null) mBeat.cancel(false);
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	Wire.Out answer(Conn c, int cmd, Wire.In in) {
		Wire.Out o = new Wire.Out();
		switch (cmd) {
			case 0x6002: // version
				return o.i(0).i(2).s("standin-1.0");
			case 0x5000: // init: server info, token and this connection's AES key
				c.initToken = token(16);
				o.i(0);
				serverInfo(o).s(c.initToken).s(c.key = token(16));
				if (c.mBeat == null) c.mBeat = mTimer.scheduleAtFixedRate(() -> c.notify(0x9002, new Wire.Out()), 10, 10, TimeUnit.SECONDS);
				return o;
			case 0x8004: { // submit client info
				String id = in.s();
				int type = in.i();
				String name = in.s();
				if (id.isEmpty()) return o.i(1);
				mClients.put(id, new String[] {String.valueOf(type), name});
				for (String d : Store.BACKUP_DIRS) new File(mRoot, "Backup/" + id + "/" + d).mkdirs();
				c.clientId = id;
				return clientInfo(o.i(0), id);
			}
			case 0x6001: { // login with the pin
				String pin = in.s(), id = in.s();
				if (mPassword != null && !pin.equals(sha256(id + mPassword + c.initToken))) return o.i(0).i(1).s("").s("");
				c.clientId = id;
				c.loadToken = token(32);
				c.session = token(32);
				for (Conn other : mConns) if (other != c && other.logged) other.notify(0x9003, clientInfo(new Wire.Out(), id));
				c.logged = true;
				return o.i(0).i(0).s(c.loadToken).s(c.session);
			}
			case 0x8001: {
				List<String> ids;
				synchronized (mClients) {
					ids = new ArrayList<String>(mClients.keySet());
				}
				return clientList(o.i(0), ids);
			}
			case 0x8002: {
				List<String> ids = new ArrayList<String>();
				for (String id : in.list()) if (mClients.containsKey(id)) ids.add(id);
				return clientList(o.i(0), ids);
			}
			case 0x6003:
				return o.i(0);
		}
		if (!c.logged) return o.i(1);
		Wire.Out rep = mStore.answer(c, cmd, in);
		return rep != null ? rep : o.i(1);
	}

	Wire.Out serverInfo(Wire.Out o) {
		o.s(mUuid).s(mName).i(mPassword == null ? 0 : 1).s("/Backup").i(0);
		List<String> shares = new ArrayList<String>();
		File[] top = mRoot.listFiles();
		if (top != null) for (File f : top) if (f.isDirectory() && !f.getName().equals("Backup")) shares.add("/" + f.getName());
		o.i(shares.size());
		for (String s : shares) o.s(s);
		return o;
	}

	Wire.Out clientList(Wire.Out o, List<String> ids) {
		o.i(ids.size());
		for (String id : ids) clientInfo(o, id);
		return o;
	}

	/** ClientInfo in ParseDataUtil's order; total and update time come from its backup folder. */
	Wire.Out clientInfo(Wire.Out o, String id) {
		String[] c = mClients.get(id);
		long last = 0;
		List<File> files = mStore.walk(new File(mRoot, "Backup/" + id));
		for (File f : files) last = Math.max(last, f.lastModified());
		return o.s(id).i(c == null ? 1 : Integer.parseInt(c[0])).s(c == null ? id : c[1]).s("/Backup/" + id).i(0)
				.i(files.size()).l(last);
	}

	static String token(int n) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
		return b.toString();
	}

	static String sha256(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	boolean validLoadToken(String t) {
		for (Conn c : mConns) if (c.logged && t != null && t.equals(c.loadToken)) return true;
		return false;
	}

	static java.util.concurrent.ThreadFactory daemon() {
		return r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		};
	}

	static void thread(Runnable r) {
		daemon().newThread(r).start();
	}

	// ---------------------------------------------------------------- HTTP

	void http(HttpExchange x) throws IOException {
		try {
			String p = x.getRequestURI().getPath();
			Map<String, String> q = new LinkedHashMap<String, String>();
			String raw = x.getRequestURI().getRawQuery();
			if (raw != null) for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
			if (p.equals("/description.xml")) {
				reply(x, 200, description().getBytes(StandardCharsets.UTF_8), "text/xml");
			} else if (!validLoadToken(x.getRequestHeaders().getFirst("X-Client-Token"))) {
				reply(x, 401, new byte[0], null);
			} else if (p.equals("/download") || p.equals("/thumbnail")) {
				File f = mStore.file(q.get("path"));
				if (f == null || !f.isFile()) reply(x, 404, new byte[0], null);
				else if (p.equals("/thumbnail")) reply(x, 200, thumbnail(f), "image/jpeg");
				else download(x, f);
			} else if (p.equals("/upload")) {
				upload(x);
			} else {
				reply(x, 404, new byte[0], null);
			}
		} finally {
			x.close();
		}
	}

	static void reply(HttpExchange x, int code, byte[] body, String type) throws IOException {
		// The request body is read first, so a refused upload gets its answer, not a reset connection.
		x.getRequestBody().transferTo(OutputStream.nullOutputStream());
		if (type != null) x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) x.getResponseBody().write(body);
	}

	String description() {
		return "<?xml version=\"1.0\"?><root><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
				+ "<friendlyName>" + mName.replace("&", "&amp;").replace("<", "&lt;") + "</friendlyName><UDN>uuid:" + mUuid
				+ "</UDN><serverUUID>" + mUuid + "</serverUUID><socketIp>" + mHost + "</socketIp><socketPort>" + mTcpPort
				+ "</socketPort><needPwd>" + (mPassword == null ? 0 : 1) + "</needPwd><backupPath>/Backup</backupPath></device></root>";
	}

	/** The file's bytes; a "Range: bytes=N-" header resumes from N. */
	static void download(HttpExchange x, File f) throws IOException {
		long from = 0;
		String range = x.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) from = Math.min(f.length(), Long.parseLong(range.substring(6, range.indexOf('-'))));
		if (from > 0) x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
		long n = f.length() - from;
		x.sendResponseHeaders(from > 0 ? 206 : 200, n == 0 ? -1 : n);
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			byte[] buf = new byte[65536];
			OutputStream out = x.getResponseBody();
			for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
		}
	}

	/** A picture scaled to at most 256 px as JPEG, or the file's own bytes when it cannot be scaled. */
	static byte[] thumbnail(File f) throws IOException {
		BufferedImage img = null;
		try {
			img = ImageIO.read(f);
		} catch (Exception e) {
			// not a picture ImageIO reads
		}
		if (img == null) return Files.readAllBytes(f.toPath());
		double s = Math.min(1.0, 256.0 / Math.max(img.getWidth(), img.getHeight()));
		int w = Math.max(1, (int) (img.getWidth() * s)), h = Math.max(1, (int) (img.getHeight() * s));
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		t.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(t, "jpg", out);
		return out.toByteArray();
	}

	/** Writes the body to the target that AddUploadFileList gave this file id. */
	void upload(HttpExchange x) throws IOException {
		String id = x.getRequestHeaders().getFirst("X-File-Id");
		String[] up = mStore.upload(id); // {target path, token}
		if (up == null || !up[1].equals(x.getRequestHeaders().getFirst("X-File-Token"))) {
			reply(x, 401, new byte[0], null);
			return;
		}
		File target = mStore.file(up[0]);
		String len = x.getRequestHeaders().getFirst("Content-Length");
		if (mRoot.getUsableSpace() < Math.max(1, len == null ? 0 : Long.parseLong(len))) {
			reply(x, 511, new byte[0], null);
			return;
		}
		target.getParentFile().mkdirs();
		File tmp = new File(target.getParentFile(), "." + target.getName() + ".part");
		Files.copy(x.getRequestBody(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		mStore.added(Collections.singletonList(target));
		reply(x, 200, new byte[0], null);
	}

	// ---------------------------------------------------------------- SSDP

	void ssdp() {
		byte[] buf = new byte[2048];
		while (!mSsdp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				mSsdp.receive(p);
				String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				if (!req.startsWith("M-SEARCH")) continue;
				String st = "urn:schemas-upnp-org:device:MediaServer:1";
				for (String line : req.split("\r?\n")) if (line.toUpperCase().startsWith("ST:")) st = line.substring(3).trim();
				byte[] rep = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + mHost + ":" + mHttpPort
						+ "/description.xml\r\nST: " + st + "\r\nUSN: uuid:" + mUuid + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
				mSsdp.send(new DatagramPacket(rep, rep.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop(), or one bad datagram
			}
		}
	}
}
