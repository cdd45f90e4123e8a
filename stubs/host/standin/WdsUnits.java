/*
 * Stand-in for WDS units: the Wi-Fi devices the app finds by UDP discovery and drives over HTTP.
 * No machine here has such a unit, so
 * this program plays one or more of them on loopback addresses, each from its own state.
 *
 * Start it
 *   standalone:   java stubs/host/standin/WdsUnits.java stubs/host/units.txt
 *                 (JDK 17 only; it then reads lines from standard input: "off <name>" and
 *                 "on <name>" power a unit down or up, "quit" ends it)
 *   in-process:   WdsUnits units = WdsUnits.start(configText);  (or start(Path))
 *                 ...  units.close();  (frees every port; start/close may repeat in one JVM)
 *                 units.setOnline(name, false) makes a unit vanish (no discovery, no commands),
 *                 as a unit switched off does; setOnline(name, true) brings it back.
 *
 * What it does
 *   Discovery: one UDP socket on 0.0.0.0:2050. For each "IP DISCOVERY REQUEST" every unit that
 *   has joined a network, is switched on and is not restarting answers to the sender's address
 *   and port, from a socket bound to its own address:
 *   "IP DISCOVERY RESPONSE:<name>:<security level>".
 *   Commands: HTTP GET http://<unit address>:2050/<command>?<args>, plain text UTF-8 replies
 *   (scan, connect, wds_version, hs_version, autoupdate,
 *   language, set_autoupdate, set_language, update_bt, update_cradle, status, ping, ssid,
 *   set_ssid). A unit that has not joined a network (setup mode) answers no discovery and serves
 *   its commands on 127.0.0.1:2050, the gateway of the phone's Wi-Fi here, until "connect" joins
 *   it; join_seconds after its reply it serves on its own address and answers discovery. With
 *   several units in setup mode, the first one in the file is the one at 127.0.0.1.
 *   Updates advance on "status" polls, by progress_step percent each poll:
 *     update_bt: SUCCESS|UPDATE_BT_FW|<stage>|<progress>|0|<step>|7, steps 1..7 with the stages
 *       2,3,4,21,20,22,30; the poll after step 7 reaches 100 makes the headset's latest version
 *       current and its voice prompt language the unit's, and answers SUCCESS|IDLE. A headset
 *       whose product id is in fail_headset fails after step 1: that poll and later ones answer
 *       SUCCESS|IDLE|UPDATE_BT_FW_ERROR (until the next update starts), versions unchanged.
 *     update_cradle: SUCCESS|UPDATE_CRADLE_FW|<stage>|<progress>|0|<step>|<steps>, steps 1..2
 *       with stages 1,10 (type 4, WAN2: steps 1..4, stages 1,10,40,41); the last step is
 *       reported at progress 100 on two polls in a row, then the unit restarts: for
 *       restart_seconds it answers neither discovery nor commands (connection refused), then it
 *       comes back with the latest version current and status SUCCESS|IDLE.
 *   set_language also sets the headset's language when the headset takes the unit's language
 *   (product 3116, 3146, 3132, 3134, or 3110 from version 2.1, the app's own rule).
 *
 * Config: plain text, UTF-8. '#' starts a comment line; blank lines are skipped. A "unit" line
 * starts a unit, the "ap" lines after it are the access points that unit sees. Each line is
 * key=value pairs; a value with spaces goes in double quotes (name="My unit").
 *   unit name=<name> address=<127.x.y.z, not 127.0.0.1> [type=0..4] (0 WDS, 1 WC, 2 WA, 3 WAN,
 *        4 WAN2; default 0) [version=<current>] [latest=<latest>] (default 1.0 / = version; N/A
 *        for unknown) [security=<level>] (default 0) [headset=<product id>|none] (default none)
 *        [hs_version=<current>] [hs_latest=<latest>] (default 1.0 / = hs_version; N/A for
 *        unknown) [hs_language=<code>] [language=<code>] (codes en fr es it de ko ja nl ru zh fi;
 *        default en) [autoupdate=0|1] (default 0) [joined=yes|no] (default yes; no = setup mode)
 *        [fail_headset=<product id>[,<product id>...]] [progress_step=1..100] (default 50)
 *        [restart_seconds=<s>] (default 5) [join_seconds=<s>] (default 1; decimals allowed)
 *   ap   ssid=<ssid> [bssid=<aa:bb:..>] [encryption=on|off] (default on) [password=<pw>]
 *        (when set, connect must give it; encryption on without one takes any non-empty
 *        password) [protocol=..] [frequency=..] [bitrates=..] [quality=..]
 * Example: stubs/host/units.txt.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class WdsUnits implements Closeable {

	public static final int PORT = 2050;
	/** Where a unit in setup mode serves its commands: the phone's Wi-Fi gateway here. */
	public static final String GATEWAY = "127.0.0.1";

	static final String DISCOVERY_REQUEST = "IP DISCOVERY REQUEST";
	static final String DISCOVERY_RESPONSE = "IP DISCOVERY RESPONSE:";
	static final List<String> LANGUAGES = Arrays.asList("en", "fr", "es", "it", "de", "ko", "ja", "nl", "ru", "zh", "fi");
	static final int[] BT_STAGES = {2, 3, 4, 21, 20, 22, 30};
	static final int[] CRADLE_STAGES = {1, 10};
	static final int[] CRADLE_STAGES_WAN2 = {1, 10, 40, 41};
	static final String NA = "N/A";

	// ---------------------------------------------------------------- public API

	/** Starts the units a config text describes (format at the top of this file). */
	public static WdsUnits start(String configText) throws IOException {
		return start(configText, false);
	}

	/** Starts the units a config file describes. */
	public static WdsUnits start(Path configFile) throws IOException {
		return start(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8), false);
	}

	/** Switches a unit off (false: no discovery, no commands) or on again. */
	public void setOnline(String name, boolean online) {
		Unit unit = null;
		for (Unit u : units) {
			synchronized (u) {
				if (u.name.equals(name)) {
					unit = u;
					u.online = online;
				}
			}
		}
		if (unit == null) {
			throw new IllegalArgumentException("no unit named " + name);
		}
		log(unit.address.getHostAddress() + " " + (online ? "switched on" : "switched off"));
		reconcileNow();
	}

	/** Stops discovery and every HTTP server; the ports are free when this returns. */
	@Override
	public void close() {
		synchronized (servers) {
			if (closed) {
				return;
			}
			closed = true;
			discovery.close();
			for (HttpServer server : servers.values()) {
				server.stop(0);
			}
			servers.clear();
		}
		timer.shutdownNow();
		workers.shutdownNow();
		try {
			discoveryThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java stubs/host/standin/WdsUnits.java <config file>");
			System.exit(2);
		}
		WdsUnits wds;
		try {
			wds = start(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), true);
		} catch (IllegalArgumentException e) {
			System.err.println(args[0] + ": " + e.getMessage());
			System.exit(2);
			return;
		}
		for (Unit u : wds.units) {
			System.err.println("WDS unit \"" + u.name + "\" at " + u.address.getHostAddress()
					+ (u.joined ? "" : " (setup mode: commands on " + GATEWAY + ":" + PORT + ")"));
		}
		System.err.println("WDS units ready (discovery on UDP 0.0.0.0:" + PORT + "); stdin: off <name> | on <name> | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			try {
				if (line.equals("quit")) {
					break;
				} else if (line.startsWith("off ")) {
					wds.setOnline(line.substring(4).trim(), false);
				} else if (line.startsWith("on ")) {
					wds.setOnline(line.substring(3).trim(), true);
				} else if (!line.isEmpty()) {
					System.err.println("? off <name> | on <name> | quit");
				}
			} catch (IllegalArgumentException e) {
				System.err.println(e.getMessage());
			}
		}
		if (line == null) {
			// Standard input closed (started in the background): keep serving until killed.
			Thread.currentThread().join();
		}
		wds.close();
	}

	// ---------------------------------------------------------------- state

	enum Update { NONE, BT, CRADLE }

	static final class AccessPoint {
		String ssid;
		String bssid = "00:00:00:00:00:00";
		boolean encryption = true;
		String password;
		String protocol = "IEEE 802.11bgn";
		String frequency = "2.437 GHz";
		String bitrates = "54 Mb/s";
		String quality = "70/70";
	}

	static final class Unit {
		String name;
		InetAddress address;
		int type = 0;
		String version = "1.0";
		String latest;
		int security = 0;
		String headset;
		String hsVersion = "1.0";
		String hsLatest;
		String hsLanguage = "en";
		String language = "en";
		boolean autoUpdate = false;
		boolean joined = true;
		String network;
		Set<String> failHeadsets = new HashSet<>();
		int progressStep = 50;
		long restartMillis = 5000;
		long joinMillis = 1000;
		final List<AccessPoint> aps = new ArrayList<>();

		boolean online = true;
		boolean restarting = false;
		boolean joinPending = false;

		Update update = Update.NONE;
		int step, steps, progress, fullReports;
		boolean btError = false;

		int[] stages() {
			return update == Update.BT ? BT_STAGES : (type == 4 ? CRADLE_STAGES_WAN2 : CRADLE_STAGES);
		}

		void startUpdate(Update kind) {
			update = kind;
			steps = stages().length;
			step = 1;
			progress = 0;
			fullReports = 0;
			btError = false;
		}

		/** One poll's worth of progress: up to 100 in the current step, then the next step. */
		void advance() {
			if (progress >= 100) {
				if (step >= steps) {
					return;
				}
				step++;
				progress = 0;
			}
			progress = Math.min(100, progress + progressStep);
		}

		String report() {
			return "SUCCESS|" + (update == Update.BT ? "UPDATE_BT_FW" : "UPDATE_CRADLE_FW") + "|"
					+ stages()[step - 1] + "|" + progress + "|0|" + step + "|" + steps;
		}

		/** The app's rule (SenaUtilWDSWifiMode.supportUnitLanguage): headsets that take the unit's language. */
		boolean headsetTakesUnitLanguage() {
			if (headset == null) {
				return false;
			}
			switch (headset) {
				case "3116": case "3146": case "3132": case "3134":
					return true;
				case "3110":
					int[] v = majorMinor(hsVersion);
					return v != null && (v[0] > 2 || (v[0] == 2 && v[1] >= 1));
				default:
					return false;
			}
		}
	}

	static int[] majorMinor(String version) {
		if (version == null) {
			return null;
		}
		String s = version.startsWith("v") || version.startsWith("V") ? version.substring(1) : version;
		String[] parts = s.split("\\.", 3);
		if (parts.length < 2) {
			return null;
		}
		try {
			String minor = parts[1].replaceAll("[^0-9].*$", "");
			return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(minor)};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- machinery

	private final List<Unit> units;
	private final boolean verbose;
	private final DatagramSocket discovery;
	private final Thread discoveryThread;
	private final ScheduledExecutorService timer;
	private final ExecutorService workers;
	/** Running HTTP servers by bound address; guarded by itself. */
	private final Map<String, HttpServer> servers = new LinkedHashMap<>();
	private volatile boolean closed = false;

	private static ThreadFactory daemons(String prefix) {
		AtomicInteger n = new AtomicInteger();
		return r -> {
			Thread t = new Thread(r, prefix + "-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		};
	}

	private static WdsUnits start(String configText, boolean verbose) throws IOException {
		List<Unit> units = parse(configText);
		DatagramSocket socket = new DatagramSocket(null);
		try {
			socket.bind(new InetSocketAddress(InetAddress.getByName("0.0.0.0"), PORT));
		} catch (SocketException e) {
			socket.close();
			throw new IOException("WDS stand-in: cannot bind UDP 0.0.0.0:" + PORT + ": " + e.getMessage(), e);
		}
		WdsUnits wds = new WdsUnits(units, socket, verbose);
		try {
			// HTTP servers are started on the (daemon) timer thread: their dispatcher threads
			// inherit its daemon status, so they never keep a JVM alive.
			wds.timer.submit(() -> {
				wds.reconcile(true);
				return null;
			}).get();
		} catch (ExecutionException e) {
			wds.close();
			Throwable cause = e.getCause();
			if (cause instanceof UncheckedIOException) {
				throw ((UncheckedIOException) cause).getCause();
			}
			throw new IOException(cause);
		} catch (InterruptedException e) {
			wds.close();
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		wds.discoveryThread.start();
		return wds;
	}

	private WdsUnits(List<Unit> units, DatagramSocket socket, boolean verbose) {
		this.units = units;
		this.verbose = verbose;
		this.discovery = socket;
		this.timer = Executors.newSingleThreadScheduledExecutor(daemons("wds-standin-timer"));
		this.workers = Executors.newCachedThreadPool(daemons("wds-standin-http"));
		this.discoveryThread = new Thread(this::discoveryLoop, "wds-standin-discovery");
		this.discoveryThread.setDaemon(true);
	}

	private void log(String message) {
		if (verbose) {
			System.err.println("[wds] " + message);
		}
	}

	private void discoveryLoop() {
		byte[] buffer = new byte[1024];
		while (!closed) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				discovery.receive(packet);
			} catch (IOException e) {
				if (closed) {
					return;
				}
				continue;
			}
			String message = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8).trim();
			if (!message.equals(DISCOVERY_REQUEST)) {
				continue;
			}
			log("discovery request from " + packet.getSocketAddress());
			for (Unit u : units) {
				String reply;
				synchronized (u) {
					if (!u.online || !u.joined || u.restarting) {
						continue;
					}
					reply = DISCOVERY_RESPONSE + u.name + ":" + u.security;
				}
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(u.address, 0))) {
					out.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
					log(u.address.getHostAddress() + " -> " + packet.getSocketAddress() + " " + reply);
				} catch (IOException e) {
					log(u.address.getHostAddress() + " discovery reply failed: " + e);
				}
			}
		}
	}

	/** Whether a unit serves commands now, and on which address. */
	private Unit unitServedAt(String key) {
		if (key.equals(GATEWAY)) {
			for (Unit u : units) {
				synchronized (u) {
					if (u.online && !u.joined && !u.restarting) {
						return u;
					}
				}
			}
			return null;
		}
		for (Unit u : units) {
			synchronized (u) {
				if (u.address.getHostAddress().equals(key)) {
					return (u.online && u.joined && !u.restarting) ? u : null;
				}
			}
		}
		return null;
	}

	/** Starts and stops HTTP servers to match the units' state. Runs on the timer thread. */
	private void reconcile(boolean failOnBindError) {
		Set<String> wanted = new HashSet<>();
		for (Unit u : units) {
			synchronized (u) {
				if (u.online && !u.restarting) {
					wanted.add(u.joined ? u.address.getHostAddress() : GATEWAY);
				}
			}
		}
		synchronized (servers) {
			if (closed) {
				return;
			}
			for (Iterator<Map.Entry<String, HttpServer>> it = servers.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String, HttpServer> e = it.next();
				if (!wanted.contains(e.getKey())) {
					e.getValue().stop(0);
					it.remove();
					log("stopped serving on " + e.getKey() + ":" + PORT);
				}
			}
			for (String key : wanted) {
				if (servers.containsKey(key)) {
					continue;
				}
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(key), PORT), 16);
					server.createContext("/", exchange -> handle(key, exchange));
					server.setExecutor(workers);
					server.start();
					servers.put(key, server);
					log("serving on " + key + ":" + PORT);
				} catch (IOException e) {
					if (failOnBindError) {
						throw new UncheckedIOException(new IOException("WDS stand-in: cannot serve on " + key + ":" + PORT + ": " + e.getMessage(), e));
					}
					System.err.println("[wds] cannot serve on " + key + ":" + PORT + ": " + e);
				}
			}
		}
	}

	/** Runs a task on the timer thread later; nothing once closed. */
	private void later(Runnable task, long delayMillis) {
		if (closed) {
			return;
		}
		try {
			timer.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// closed meanwhile
		}
	}

	private void reconcileNow() {
		if (closed) {
			return;
		}
		try {
			timer.submit(() -> reconcile(false)).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		} catch (RejectedExecutionException e) {
			// closed meanwhile
		}
	}

	private void handle(String key, HttpExchange exchange) throws IOException {
		try {
			int code = 200;
			String body;
			Unit unit = unitServedAt(key);
			String path = exchange.getRequestURI().getRawPath();
			String command = path == null ? "" : path.replaceAll("^/+|/+$", "");
			if (unit == null) {
				code = 503;
				body = "ERROR|Unit not available";
			} else if (!exchange.getRequestMethod().equalsIgnoreCase("GET")) {
				code = 405;
				body = "ERROR|Only GET";
			} else {
				Map<String, String> args = query(exchange.getRequestURI().getRawQuery());
				body = command(unit, command, args);
				if (body == null) {
					code = 404;
					body = "ERROR|Unknown command " + command;
				}
			}
			log(key + " GET " + exchange.getRequestURI() + " -> " + code + " " + body.replace("\n", "\\n"));
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> args = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return args;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			args.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return args;
	}

	// ---------------------------------------------------------------- the commands

	/** The reply to one command, or null for an unknown command. */
	private String command(Unit u, String command, Map<String, String> args) {
		synchronized (u) {
			switch (command) {
				case "scan": {
					StringBuilder sb = new StringBuilder();
					for (AccessPoint ap : u.aps) {
						if (sb.length() > 0) {
							sb.append('\n');
						}
						sb.append("-\nADDRESS|").append(ap.bssid)
								.append("\nESSID|").append(ap.ssid)
								.append("\nPROTOCOL|").append(ap.protocol)
								.append("\nFREQUENCY|").append(ap.frequency)
								.append("\nENCRYPTION|").append(ap.encryption ? "on" : "off")
								.append("\nBITRATES|").append(ap.bitrates)
								.append("\nQUALITY|").append(ap.quality);
					}
					return sb.toString();
				}
				case "connect":
					return connect(u, args.get("ssid"), args.get("password"));
				case "wds_version":
					return "SUCCESS|" + u.version + "|" + u.latest + "|" + u.type;
				case "hs_version":
					if (u.headset == null) {
						return "ERROR|No headset paired";
					}
					return "SUCCESS|" + u.hsVersion + "|" + u.hsLatest + "|" + u.headset + "|" + u.hsLanguage;
				case "autoupdate":
					return "SUCCESS|" + (u.autoUpdate ? "1" : "0");
				case "language":
					return "SUCCESS|" + u.language;
				case "set_autoupdate": {
					String value = args.get("value");
					if (!"0".equals(value) && !"1".equals(value)) {
						return "ERROR|Auto update value must be 0 or 1";
					}
					u.autoUpdate = value.equals("1");
					return "SUCCESS|autoupdate|" + value;
				}
				case "set_language": {
					String value = args.get("value");
					if (value == null || !LANGUAGES.contains(value)) {
						return "ERROR|Unknown language " + value;
					}
					u.language = value;
					if (u.headsetTakesUnitLanguage()) {
						u.hsLanguage = value;
					}
					return "SUCCESS|language|" + value;
				}
				case "update_bt":
					if (u.headset == null) {
						return "ERROR|No headset paired";
					}
					if (u.update != Update.NONE) {
						return "ERROR|An update is already running";
					}
					if (NA.equals(u.hsLatest)) {
						return "ERROR|No headset firmware available";
					}
					u.startUpdate(Update.BT);
					return "SUCCESS|";
				case "update_cradle":
					if (u.update != Update.NONE) {
						return "ERROR|An update is already running";
					}
					if (NA.equals(u.latest)) {
						return "ERROR|No unit firmware available";
					}
					u.startUpdate(Update.CRADLE);
					return "SUCCESS|";
				case "status":
					return status(u);
				case "ping":
					return "PONG";
				case "ssid":
					return "SUCCESS|" + u.name;
				case "set_ssid": {
					String value = args.get("value");
					String problem = nameProblem(value);
					if (problem != null) {
						return "ERROR|" + problem;
					}
					u.name = value;
					return "SUCCESS|" + value;
				}
				default:
					return null;
			}
		}
	}

	private String connect(Unit u, String ssid, String password) {
		if (ssid == null || ssid.isEmpty()) {
			return "ERROR|No network name given";
		}
		AccessPoint found = null;
		for (AccessPoint ap : u.aps) {
			if (ap.ssid.equals(ssid)) {
				found = ap;
				break;
			}
		}
		if (found == null) {
			return "ERROR|Network " + ssid + " not found";
		}
		if (found.encryption) {
			if (password == null || password.isEmpty()) {
				return "ERROR|Network " + ssid + " needs a password";
			}
			if (found.password != null && !found.password.equals(password)) {
				return "ERROR|Wrong password for " + ssid;
			}
		}
		u.network = ssid;
		if (!u.joined && !u.joinPending) {
			// The reply goes out first; the unit then leaves setup mode and joins the network.
			u.joinPending = true;
			later(() -> {
				synchronized (u) {
					u.joinPending = false;
					u.joined = true;
				}
				log(u.address.getHostAddress() + " \"" + u.name + "\" joined " + ssid);
				reconcile(false);
			}, u.joinMillis);
		}
		return "SUCCESS|" + ssid;
	}

	private String status(Unit u) {
		switch (u.update) {
			case BT:
				if (u.step >= u.steps && u.progress >= 100) {
					u.update = Update.NONE;
					u.hsVersion = u.hsLatest;
					u.hsLanguage = u.language;
					return "SUCCESS|IDLE";
				}
				if (u.failHeadsets.contains(u.headset) && u.step == 1 && u.progress >= 100) {
					u.update = Update.NONE;
					u.btError = true;
					return "SUCCESS|IDLE|UPDATE_BT_FW_ERROR";
				}
				u.advance();
				return u.report();
			case CRADLE:
				if (u.step >= u.steps && u.progress >= 100) {
					u.fullReports++;
				} else {
					u.advance();
					if (u.step >= u.steps && u.progress >= 100) {
						u.fullReports = 1;
					}
				}
				String reply = u.report();
				if (u.fullReports >= 2) {
					restart(u);
				}
				return reply;
			default:
				return u.btError ? "SUCCESS|IDLE|UPDATE_BT_FW_ERROR" : "SUCCESS|IDLE";
		}
	}

	/** Called with the unit locked, while its last status reply is still to be sent. */
	private void restart(Unit u) {
		u.restarting = true;
		log(u.address.getHostAddress() + " \"" + u.name + "\" restarting for " + u.restartMillis + " ms");
		// Stop serving once the reply is out; come back after the restart time.
		later(() -> reconcile(false), 300);
		later(() -> {
			synchronized (u) {
				u.version = u.latest;
				u.update = Update.NONE;
				u.restarting = false;
			}
			log(u.address.getHostAddress() + " \"" + u.name + "\" is back, version " + u.latest);
			reconcile(false);
		}, 300 + u.restartMillis);
	}

	/** Why a unit name cannot be used, or null. The discovery reply must fit the app's 64-byte buffer. */
	static String nameProblem(String name) {
		if (name == null || name.isEmpty()) {
			return "Empty name";
		}
		if (name.getBytes(StandardCharsets.UTF_8).length > 32) {
			return "Name too long";
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == ':' || c == '|' || c < ' ') {
				return "Name holds a character that is not allowed";
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- config

	static List<Unit> parse(String text) {
		List<Unit> units = new ArrayList<>();
		String[] lines = text.split("\r?\n");
		Unit current = null;
		for (int n = 0; n < lines.length; n++) {
			String line = lines[n].trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String where = "line " + (n + 1) + ": ";
			try {
				List<String[]> pairs = new ArrayList<>();
				String kind = tokens(line, pairs);
				if (kind.equals("unit")) {
					current = unit(pairs);
					for (Unit other : units) {
						if (other.name.equals(current.name)) {
							throw new IllegalArgumentException("two units named " + current.name);
						}
						if (other.address.equals(current.address)) {
							throw new IllegalArgumentException("two units at " + current.address.getHostAddress());
						}
					}
					units.add(current);
				} else if (kind.equals("ap")) {
					if (current == null) {
						throw new IllegalArgumentException("an ap line needs a unit line before it");
					}
					current.aps.add(accessPoint(pairs));
				} else {
					throw new IllegalArgumentException("a line starts with unit or ap, not " + kind);
				}
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException(where + e.getMessage(), e);
			}
		}
		if (units.isEmpty()) {
			throw new IllegalArgumentException("no unit line");
		}
		return units;
	}

	/** Splits "kind k=v k="v w" ..." into its kind and key/value pairs. */
	private static String tokens(String line, List<String[]> pairs) {
		int i = 0;
		int len = line.length();
		while (i < len && !Character.isWhitespace(line.charAt(i))) {
			i++;
		}
		String kind = line.substring(0, i);
		while (true) {
			while (i < len && Character.isWhitespace(line.charAt(i))) {
				i++;
			}
			if (i >= len) {
				return kind;
			}
			int eq = line.indexOf('=', i);
			if (eq < 0) {
				throw new IllegalArgumentException("expected key=value at \"" + line.substring(i) + "\"");
			}
			String key = line.substring(i, eq);
			if (key.isEmpty() || key.chars().anyMatch(Character::isWhitespace)) {
				throw new IllegalArgumentException("expected key=value at \"" + line.substring(i) + "\"");
			}
			i = eq + 1;
			String value;
			if (i < len && line.charAt(i) == '"') {
				int end = line.indexOf('"', i + 1);
				if (end < 0) {
					throw new IllegalArgumentException("unclosed quote after " + key + "=");
				}
				value = line.substring(i + 1, end);
				i = end + 1;
			} else {
				int start = i;
				while (i < len && !Character.isWhitespace(line.charAt(i))) {
					i++;
				}
				value = line.substring(start, i);
			}
			pairs.add(new String[] {key, value});
		}
	}

	private static Unit unit(List<String[]> pairs) {
		Unit u = new Unit();
		for (String[] p : pairs) {
			String k = p[0];
			String v = p[1];
			switch (k) {
				case "name":
					String problem = nameProblem(v);
					if (problem != null) {
						throw new IllegalArgumentException("name: " + problem);
					}
					u.name = v;
					break;
				case "address":
					u.address = loopback(v);
					break;
				case "type":
					u.type = integer(k, v, 0, 4);
					break;
				case "version":
					u.version = version(k, v);
					break;
				case "latest":
					u.latest = version(k, v);
					break;
				case "security":
					u.security = integer(k, v, 0, 999);
					break;
				case "headset":
					u.headset = (v.isEmpty() || v.equals("none")) ? null : v;
					if (u.headset != null && (u.headset.contains("|") || u.headset.contains(" "))) {
						throw new IllegalArgumentException("headset: not a product id: " + v);
					}
					break;
				case "hs_version":
					u.hsVersion = version(k, v);
					break;
				case "hs_latest":
					u.hsLatest = version(k, v);
					break;
				case "hs_language":
					u.hsLanguage = language(k, v);
					break;
				case "language":
					u.language = language(k, v);
					break;
				case "autoupdate":
					u.autoUpdate = integer(k, v, 0, 1) == 1;
					break;
				case "joined":
					u.joined = yesNo(k, v);
					break;
				case "fail_headset":
					for (String id : v.split(",")) {
						if (!id.trim().isEmpty()) {
							u.failHeadsets.add(id.trim());
						}
					}
					break;
				case "progress_step":
					u.progressStep = integer(k, v, 1, 100);
					break;
				case "restart_seconds":
					u.restartMillis = millis(k, v);
					break;
				case "join_seconds":
					u.joinMillis = millis(k, v);
					break;
				default:
					throw new IllegalArgumentException("unknown unit key " + k);
			}
		}
		if (u.name == null) {
			throw new IllegalArgumentException("a unit needs name=");
		}
		if (u.address == null) {
			throw new IllegalArgumentException("a unit needs address=");
		}
		if (u.latest == null) {
			u.latest = u.version;
		}
		if (u.hsLatest == null) {
			u.hsLatest = u.hsVersion;
		}
		return u;
	}

	private static AccessPoint accessPoint(List<String[]> pairs) {
		AccessPoint ap = new AccessPoint();
		for (String[] p : pairs) {
			String k = p[0];
			String v = p[1];
			if (v.contains("\n")) {
				throw new IllegalArgumentException(k + ": no line breaks");
			}
			switch (k) {
				case "ssid": ap.ssid = v; break;
				case "bssid": ap.bssid = v; break;
				case "encryption":
					if (!v.equals("on") && !v.equals("off")) {
						throw new IllegalArgumentException("encryption: on or off, not " + v);
					}
					ap.encryption = v.equals("on");
					break;
				case "password": ap.password = v; break;
				case "protocol": ap.protocol = v; break;
				case "frequency": ap.frequency = v; break;
				case "bitrates": ap.bitrates = v; break;
				case "quality": ap.quality = v; break;
				default:
					throw new IllegalArgumentException("unknown ap key " + k);
			}
		}
		if (ap.ssid == null || ap.ssid.isEmpty()) {
			throw new IllegalArgumentException("an ap needs ssid=");
		}
		return ap;
	}

	private static InetAddress loopback(String v) {
		String[] parts = v.split("\\.");
		boolean ok = parts.length == 4 && parts[0].equals("127");
		int last = -1;
		for (int i = 0; ok && i < 4; i++) {
			try {
				int b = Integer.parseInt(parts[i]);
				ok = b >= 0 && b <= 255;
				last = b;
			} catch (NumberFormatException e) {
				ok = false;
			}
		}
		if (!ok || v.equals(GATEWAY) || last == 0 || last == 255) {
			throw new IllegalArgumentException("address: a loopback address 127.x.y.z other than "
					+ GATEWAY + " (the phone and the gateway), not " + v);
		}
		try {
			return InetAddress.getByName(v);
		} catch (IOException e) {
			throw new IllegalArgumentException("address: " + v);
		}
	}

	private static int integer(String k, String v, int min, int max) {
		try {
			int i = Integer.parseInt(v);
			if (i >= min && i <= max) {
				return i;
			}
		} catch (NumberFormatException e) {
			// below
		}
		throw new IllegalArgumentException(k + ": a whole number " + min + ".." + max + ", not " + v);
	}

	private static long millis(String k, String v) {
		try {
			double d = Double.parseDouble(v);
			if (d >= 0 && d < 3600) {
				return Math.round(d * 1000);
			}
		} catch (NumberFormatException e) {
			// below
		}
		throw new IllegalArgumentException(k + ": seconds, not " + v);
	}

	private static String version(String k, String v) {
		if (v.isEmpty() || v.contains("|") || v.contains(" ")) {
			throw new IllegalArgumentException(k + ": a version such as 1.2, 1.2.1 or 1.2rc3 (or N/A), not \"" + v + "\"");
		}
		return v;
	}

	private static String language(String k, String v) {
		if (!LANGUAGES.contains(v)) {
			throw new IllegalArgumentException(k + ": one of " + String.join(" ", LANGUAGES) + ", not " + v);
		}
		return v;
	}

	private static boolean yesNo(String k, String v) {
		switch (v) {
			case "yes": case "1": case "true": return true;
			case "no": case "0": case "false": return false;
			default: throw new IllegalArgumentException(k + ": yes or no, not " + v);
		}
	}
}
