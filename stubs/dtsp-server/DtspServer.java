/*
 * STAND-IN for the DTSP service of the IBM Problem Determination Tools server on z/OS, the TLS socket
 * service that holds the users' Debug Tool profile data sets and is used by the Debug Tool profile plug-in
 * (com.ibm.pdt.debugtool.profile). It was written from the plug-in's own callers (CommunicationProvider,
 * SocketIO, Message, GetOtherProfiles, UserExitManager, UserExitWizard, UserExitTableViewer,
 * AbstractDebugToolPrefPage), NOT from product documentation. Data sets are kept
 * in memory for as long as it runs; nothing is canned: every answer comes from what was written to it.
 *
 * Run (JDK 17, no other dependencies), from the repository root:
 *   java stubs/dtsp-server/DtspServer.java --port 2800 --account ALICE:secret --account BOB:pw2 \
 *        --keystore stubs/dtsp-server/keystore.p12 --storepass dtsp-stub
 * --account USER:PASSWORD may be repeated (user ids compare without regard to case). --port 0 picks a free
 * port. --keystore defaults to stubs/dtsp-server/keystore.p12 (relative to the current directory) and
 * --storepass to dtsp-stub, the password of that keystore. --state FILE keeps the data sets in FILE between
 * runs. It listens on the loopback address only and prints "DTSP stand-in listening on localhost:PORT" when
 * ready.
 *
 * keystore.p12 (PKCS12, store and key password "dtsp-stub", alias "dtsp") holds an RSA 2048 key pair for
 * CN=localhost, SAN dns:localhost,ip:127.0.0.1. Its certificate is imported into the plug-in's trust store
 * src/main/java/com/ibm/pdt/debugtool/profile/util/truststore (PKCS12, password as named in
 * CommunicationProvider.setupSSLProperties), which is how the plug-in trusts this server.
 *
 * Protocol (as the plug-in uses it): every message is a 4-byte big-endian length (12 + data length), a
 * 4-byte type, a 4-byte version (1), then the data. Request data is read as UTF-8; reply data is EBCDIC
 * (cp037). On connect: 0 AUTHENTICATE "user:password" -> 1 or 2; 3 START_SERVICE
 * "com.ibm.pdtools.debug.DebugToolProvider" -> 1, then 1 + 100 (greeting) when authenticated, else 2
 * "Failed to set user ID ..." (later requests are then refused). Afterwards one reply (1 = success,
 * 2 = failure with a reason) per request: 106 query data set, 103 create data set (empty), 101 read data
 * set, 102 update (profile XML, written to the data set named by its <profiledataset>), 104 delete data
 * set, 107 engine version, 152 stop service (reply, then the connection is closed).
 */

import java.io.*;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.*;

public class DtspServer {

    static final String SERVICE = "com.ibm.pdtools.debug.DebugToolProvider";
    static final String ENGINE_VERSION = "DTSP stand-in 1.0 (no Debug Tool engine behind it)";
    static final Charset EBCDIC = Charset.forName("cp037");
    static final int HEADER = 12, MAX_DATA = 16 * 1024 * 1024;
    static final Pattern PROFILE_DATASET = Pattern.compile("<profiledataset>\\s*([^<]*?)\\s*</profiledataset>");

    // Message types (util/Message.java)
    static final int AUTHENTICATE = 0, SUCCESS = 1, FAILURE = 2, START_SERVICE = 3, GREETING = 100,
            READ = 101, UPDATE = 102, CREATE = 103, DELETE = 104, QUERY = 106, VERSION = 107, STOP = 152;

    /** Upper-cased user id -> password. */
    final Map<String, String> accounts = new HashMap<>();
    /** Upper-cased data set name -> contents (the last profile XML written; "" when just created). */
    final Map<String, String> datasets = new ConcurrentHashMap<>();

    /** The file that keeps the data sets between runs (--state FILE), or null. */
    File state;

    void load(String path) throws IOException {
        state = new File(path);
        if (state.exists()) {
            Properties saved = new Properties();
            try (Reader in = new FileReader(state, StandardCharsets.UTF_8)) {
                saved.load(in);
            }
            saved.forEach((dsn, contents) -> datasets.put((String) dsn, (String) contents));
        }
    }

    /** Writes the data sets to the state file, if there is one, and passes the reply on. */
    synchronized String[] saved(String[] reply) {
        if (state != null) {
            Properties saved = new Properties();
            saved.putAll(datasets);
            try (Writer out = new FileWriter(state, StandardCharsets.UTF_8)) {
                saved.store(out, "DTSP stand-in data sets");
            } catch (IOException e) {
                System.err.println("cannot write " + state + ": " + e.getMessage());
            }
        }
        return reply;
    }

    public static void main(String[] args) throws Exception {
        DtspServer server = new DtspServer();
        int port = 2800;
        String keystore = "stubs/dtsp-server/keystore.p12", storepass = "dtsp-stub";
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) usage(args[i] + " needs a value");
            String value = args[i + 1];
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--keystore" -> keystore = value;
                case "--storepass" -> storepass = value;
                case "--state" -> server.load(value);
                case "--account" -> {
                    int colon = value.indexOf(':');
                    if (colon <= 0) usage("--account needs USER:PASSWORD");
                    server.accounts.put(value.substring(0, colon).toUpperCase(Locale.ROOT), value.substring(colon + 1));
                }
                default -> usage("unknown argument " + args[i]);
            }
        }
        if (server.accounts.isEmpty()) usage("give at least one --account USER:PASSWORD");
        server.run(port, keystore, storepass.toCharArray());
    }

    static void usage(String problem) {
        System.err.println(problem + "\nusage: java DtspServer.java [--port N] --account USER:PASSWORD ..."
                + " [--keystore stubs/dtsp-server/keystore.p12] [--storepass dtsp-stub] [--state FILE]");
        System.exit(2);
    }

    void run(int port, String keystorePath, char[] storepass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            ks.load(in, storepass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        SSLServerSocket listener = (SSLServerSocket) tls.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("DTSP stand-in listening on localhost:" + listener.getLocalPort());
        System.out.flush();
        while (true) {
            Socket socket = listener.accept();
            Thread t = new Thread(() -> serve(socket), "dtsp-" + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** One connection: authentication, start service, then one reply per request until stop or EOF. */
    void serve(Socket socket) {
        String peer = "port " + socket.getPort();
        try (socket;
             DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()))) {
            String user = null;       // set by a successful AUTHENTICATE
            boolean started = false;  // START_SERVICE done for an authenticated user
            while (true) {
                int length, type;
                try {
                    length = in.readInt();
                } catch (EOFException eof) {
                    return; // client closed the connection
                }
                type = in.readInt();
                in.readInt(); // version, always 1
                if (length < HEADER || length - HEADER > MAX_DATA)
                    throw new IOException("bad message length " + length);
                byte[] data = new byte[length - HEADER];
                in.readFully(data);
                String text = new String(data, StandardCharsets.UTF_8);

                if (type == STOP) {
                    reply(out, SUCCESS, "Service " + SERVICE + " stopped.");
                    log(peer, user, type, "", SUCCESS);
                    return;
                } else if (type == AUTHENTICATE && !started) {
                    user = authenticate(text);
                    reply(out, user != null ? SUCCESS : FAILURE, user != null
                            ? "User " + user + " authenticated." : "Authentication failed: unknown user or wrong password.");
                    log(peer, user, type, text.substring(0, Math.max(0, text.indexOf(':'))), user != null ? SUCCESS : FAILURE);
                } else if (type == START_SERVICE && !started) {
                    if (!SERVICE.equals(text.trim())) {
                        reply(out, FAILURE, "Unknown service " + text.trim() + ".");
                        log(peer, user, type, text.trim(), FAILURE);
                        continue;
                    }
                    reply(out, SUCCESS, "Starting service " + SERVICE + ".");
                    if (user == null) {
                        reply(out, FAILURE, "Failed to set user ID: the user was not authenticated.");
                    } else {
                        reply(out, SUCCESS, "Service " + SERVICE + " started for " + user + ".");
                        reply(out, GREETING, "Hello " + user + ", Debug Tool profile service (DTSP stand-in) ready.");
                        started = true;
                    }
                    log(peer, user, type, "", started ? SUCCESS : FAILURE);
                } else if (!started) {
                    reply(out, FAILURE, "Request " + type + " refused: no authenticated user has started the service.");
                    log(peer, user, type, "", FAILURE);
                } else {
                    String[] result = handle(type, text);
                    reply(out, Integer.parseInt(result[0]), result[1]);
                    log(peer, user, type, type == UPDATE ? "(" + data.length + " bytes)" : text, Integer.parseInt(result[0]));
                }
            }
        } catch (IOException e) {
            System.out.println(peer + ": connection ended: " + e);
        }
    }

    /** Returns the canonical (upper-cased) user id when "user:password" matches an account, else null. */
    String authenticate(String credentials) {
        int colon = credentials.indexOf(':');
        if (colon <= 0) return null;
        String user = credentials.substring(0, colon).trim().toUpperCase(Locale.ROOT);
        String password = accounts.get(user);
        return password != null && password.equals(credentials.substring(colon + 1)) ? user : null;
    }

    /** A request after START_SERVICE: returns {reply type, reply text}. */
    String[] handle(int type, String text) {
        String dsn = text.trim().toUpperCase(Locale.ROOT);
        switch (type) {
            case QUERY:
                return datasets.containsKey(dsn) ? ok("Data set " + dsn + " exists.") : fail("Data set " + dsn + " not found.");
            case CREATE:
                if (dsn.isEmpty()) return fail("No data set name given.");
                return saved(datasets.putIfAbsent(dsn, "") == null ? ok("Data set " + dsn + " created.")
                        : fail("Data set " + dsn + " already exists."));
            case READ: {
                // An existing but empty data set reads successfully with no data (as right after CREATE).
                String contents = datasets.get(dsn);
                return contents != null ? ok(contents) : fail("Data set " + dsn + " not found.");
            }
            case UPDATE: {
                Matcher m = PROFILE_DATASET.matcher(text);
                if (!m.find() || m.group(1).isEmpty()) return fail("The profile names no <profiledataset>.");
                String target = m.group(1).toUpperCase(Locale.ROOT);
                // replace only an existing data set; computeIfPresent keeps this atomic against a DELETE
                return saved(datasets.computeIfPresent(target, (k, old) -> text) != null
                        ? ok("Profile written to data set " + target + ".")
                        : fail("Data set " + target + " not found; create it first."));
            }
            case DELETE:
                return saved(datasets.remove(dsn) != null ? ok("Data set " + dsn + " deleted.") : fail("Data set " + dsn + " not found."));
            case VERSION:
                return ok(ENGINE_VERSION);
            default:
                return fail("Unknown message type " + type + ".");
        }
    }

    static String[] ok(String text) { return new String[] {String.valueOf(SUCCESS), text}; }

    static String[] fail(String text) { return new String[] {String.valueOf(FAILURE), text}; }

    /** Writes one framed message whose data is EBCDIC, as the client decodes it with cp037. */
    static void reply(DataOutputStream out, int type, String text) throws IOException {
        byte[] data = text.getBytes(EBCDIC);
        out.writeInt(HEADER + data.length);
        out.writeInt(type);
        out.writeInt(1);
        out.write(data);
        out.flush();
    }

    static void log(String peer, String user, int type, String detail, int result) {
        System.out.println(peer + " " + (user == null ? "-" : user) + " " + type + " " + detail + " -> " + result);
    }
}
