/** Stand-in for the Shoutcast stream servers the stations use (not the real product), written for this project. */
package kpop.musicradio.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small local HTTP server on 127.0.0.1 that behaves enough like a Shoutcast v1 server for the app and its tests:
 * two endless silent MP3 streams, the /7.html stats page, .pls and .m3u playlists, a tagged MP3 to download
 * and an HTML page. It uses JDK classes only, so it runs both inside the app build and from plain tests.
 */
public class ShoutcastServer {

	public static final int DEFAULT_PORT = 8765;

	/** One silent MPEG-1 Layer III frame: 128 kbps, 44100 Hz, stereo, no CRC, no padding. */
	private static final byte[] SILENT_FRAME = silentFrame();
	/** The downloadable file served at /song.mp3, built once. */
	private static final byte[] TAGGED_MP3 = buildTaggedMp3();

	public volatile String songTitle = "Stand-in Artist - Stand-in Song";
	public volatile int bitrate = 128;
	public volatile int maxListeners = 100;

	private final int port;
	private final AtomicInteger currentListeners = new AtomicInteger();
	private final AtomicInteger peakListeners = new AtomicInteger();
	private final Set<String> uniqueListeners = ConcurrentHashMap.newKeySet();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private volatile ServerSocket serverSocket;
	private volatile boolean running;

	public ShoutcastServer(int port) {
		this.port = port;
	}

	public int getPort() {
		return serverSocket != null ? serverSocket.getLocalPort() : port;
	}

	public int getCurrentListeners() {
		return currentListeners.get();
	}

	public int getPeakListeners() {
		return peakListeners.get();
	}

	public int getUniqueListeners() {
		return uniqueListeners.size();
	}

	/** Binds to 127.0.0.1 and starts the (daemon) accept thread. */
	public void start() throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true); // tests may restart on the same port quickly
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		serverSocket = socket;
		running = true;
		Thread acceptor = new Thread(() -> acceptLoop(socket), "shoutcast-accept-" + socket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the listening socket and every open client connection. */
	public void stop() {
		running = false;
		ServerSocket socket = serverSocket;
		if (socket != null) {
			closeQuietly(socket);
		}
		for (Socket client : clients) {
			closeQuietly(client);
		}
		clients.clear();
	}

	private void acceptLoop(ServerSocket socket) {
		while (running && !socket.isClosed()) {
			try {
				Socket client = socket.accept();
				clients.add(client);
				if (!running) { // stop() may have run while we were accepting
					closeQuietly(client);
					break;
				}
				Thread worker = new Thread(() -> handle(client), "shoutcast-client");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// socket closed by stop(), or a failed accept: loop condition decides
			}
		}
	}

	private void handle(Socket client) {
		try (client) {
			String path = readRequestPath(client.getInputStream());
			OutputStream out = client.getOutputStream();
			if (path == null) {
				return;
			}
			switch (path) {
				case "/stream" -> stream(client, out, "Stand-in Radio 1");
				case "/stream2" -> stream(client, out, "Stand-in Radio 2");
				case "/7.html" -> respond(out, "200 OK", "text/html", ascii(statsPage()));
				case "/station.pls" -> respond(out, "200 OK", "audio/x-scpls", ascii(playlistPls()));
				case "/station.m3u" -> respond(out, "200 OK", "audio/x-mpegurl", ascii(playlistM3u()));
				case "/song.mp3" -> respond(out, "200 OK", "audio/mpeg", TAGGED_MP3);
				// an HTML page: a content type an audio downloader must refuse
				case "/page.html" -> respond(out, "200 OK", "text/html",
						ascii("<html><head><title>Stand-in page</title></head><body><p>Not audio.</p></body></html>"));
				default -> respond(out, "404 Not Found", "text/html", ascii("<html><body>404 Not Found</body></html>"));
			}
		} catch (IOException e) {
			// client went away
		} finally {
			clients.remove(client);
		}
	}

	/** Reads the request head up to the blank line and returns the path of a GET (query dropped), else null. */
	private static String readRequestPath(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && head.length() < 16384) {
			head.append((char) c);
			if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")
					|| head.length() >= 2 && head.substring(head.length() - 2).equals("\n\n")) {
				break;
			}
		}
		String[] requestLine = head.toString().split("\r?\n", 2)[0].split(" ");
		if (requestLine.length < 2 || !requestLine[0].equals("GET")) {
			return null;
		}
		String path = requestLine[1];
		int query = path.indexOf('?');
		return query >= 0 ? path.substring(0, query) : path;
	}

	private static void respond(OutputStream out, String status, String contentType, byte[] body) throws IOException {
		out.write(ascii("HTTP/1.0 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n"));
		out.write(body);
		out.flush();
	}

	/** Sends silent frames until the client disconnects or the server stops; counts the client as a listener. */
	private void stream(Socket client, OutputStream out, String name) throws IOException {
		peakListeners.accumulateAndGet(currentListeners.incrementAndGet(), Math::max);
		uniqueListeners.add(client.getInetAddress().getHostAddress());
		try {
			// A Shoutcast v1 server answers a stream request with an "ICY 200 OK" status line and,
			// when the client sends Icy-MetaData: 1, adds icy-metaint and in-stream titles. This
			// stub sends HTTP/1.0 and never any in-stream metadata.
			out.write(ascii("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + name + "\r\nicy-br: " + bitrate
					+ "\r\nicy-genre: K-Pop\r\nConnection: close\r\n\r\n"));
			while (running && !client.isClosed()) {
				for (int i = 0; i < 10; i++) {
					out.write(SILENT_FRAME);
				}
				out.flush();
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		} finally {
			currentListeners.decrementAndGet();
		}
	}

	/**
	 * STATUS is always 1 here, while a Shoutcast v1 server reports 0 when no source feeds the
	 * stream.
	 */
	private String statsPage() {
		// CURRENT,STATUS(1 = online),PEAK,MAX,UNIQUE,BITRATE,SONGTITLE
		return "<html><body>" + currentListeners.get() + ",1," + peakListeners.get() + "," + maxListeners + ","
				+ uniqueListeners.size() + "," + bitrate + "," + songTitle + "</body></html>";
	}

	private String playlistPls() {
		String base = "http://localhost:" + getPort();
		return "[playlist]\nNumberOfEntries=2\n"
				+ "File1=" + base + "/stream\nTitle1=Stand-in Radio 1\nLength1=-1\n"
				+ "File2=" + base + "/stream2\nTitle2=Stand-in Radio 2\nLength2=-1\n"
				+ "Version=2\n";
	}

	private String playlistM3u() {
		String base = "http://localhost:" + getPort();
		return "#EXTM3U\n#EXTINF:-1,Stand-in Radio 1\n" + base + "/stream\n"
				+ "#EXTINF:-1,Stand-in Radio 2\n" + base + "/stream2\n";
	}

	/** Bytes of a small MP3 file: an ID3v2.3 tag (title, artist, album, year) and ~1 s of silent frames. */
	public static byte[] taggedMp3() {
		return TAGGED_MP3.clone();
	}

	private static byte[] silentFrame() {
		// 0xFFFB: sync, MPEG-1, Layer III, no CRC; 0x90: 128 kbps, 44100 Hz, no padding; 0x04: stereo, original.
		// Length = 144 * 128000 / 44100 = 417 bytes; all-zero side info and main data decode to silence.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x04;
		return frame;
	}

	private static byte[] buildTaggedMp3() {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		textFrame(frames, "TIT2", "Stand-in Song");
		textFrame(frames, "TPE1", "Stand-in Artist");
		textFrame(frames, "TALB", "Stand-in Album");
		textFrame(frames, "TYER", "2020");
		int size = frames.size();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, // version 2.3.0, no flags
				(byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F), // syncsafe size (excludes 10-byte header)
				(byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F)});
		file.writeBytes(frames.toByteArray());
		for (int i = 0; i < 40; i++) {
			file.writeBytes(SILENT_FRAME);
		}
		return file.toByteArray();
	}

	/** Writes an ID3v2.3 text frame: ISO-8859-1 (encoding byte 0); v2.3 frame sizes are plain big-endian. */
	private static void textFrame(ByteArrayOutputStream out, String id, String text) {
		byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
		int size = value.length + 1;
		out.writeBytes(ascii(id));
		// size, two flag bytes, then the encoding byte (0 = ISO-8859-1)
		out.writeBytes(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0});
		out.writeBytes(value);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void closeQuietly(AutoCloseable closeable) {
		try {
			closeable.close();
		} catch (Exception e) {
			// ignore
		}
	}

	/** Runs a server on args[0] (default {@link #DEFAULT_PORT}) until the process is killed. */
	public static void main(String[] args) throws Exception {
		ShoutcastServer server = new ShoutcastServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		server.start();
		System.out.println("Shoutcast stand-in on http://localhost:" + server.getPort() + "/");
		Thread.currentThread().join();
	}
}
