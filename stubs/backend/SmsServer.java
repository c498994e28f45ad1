/*
 * STAND-IN for the MIDlet's own SMS backend, which cannot be had: a small working replacement
 * that speaks ../shared/PROTOCOL.md on 127.0.0.1, ports 40500 (sign-in), 40600 (the session
 * connection) and 40700 (card payments), with the project's own ciphers. Its state lives in
 * memory. The SMS network is a stand-in too: PINs, invitations and texts to numbers that have no
 * account are printed on standard output. Billing is a stand-in that answers unpaid unless a
 * test sets paying. Run alone, or with a main class and its arguments to start beside it; lines
 * typed on standard input play the web site ("group NUMBER NAME CONTACT,..." or
 * "from NUMBER SENDFROM").
 */
package backend;

import galviro.GalviRo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import security.RSABox;
import security.RSAKeyParameters;
import unnamed.CipherHelper;
import unnamed.SmsEncoder;

public final class SmsServer {

    static final int PORT_SIGN_IN = 40500, PORT_SESSION = 40600, PORT_PAYMENT = 40700;
    static final char D = 29, E = 30;
    static final String CURRENCY = "GBP";
    static final int START_CREDIT = 100, VIRTUAL_PRICE = 2, MAX_VIRTUAL = 3;
    // pence for one SMS part, by country prefix; OTHER_RATE for the rest
    static final String[][] RATES = {{"44", "5"}, {"1", "4"}, {"91", "3"}};
    static final int OTHER_RATE = 10;

    /** Billing stand-in: payments are declined unless a test sets this. */
    public static volatile boolean paying = false;

    public static final class Account {
        public String number, name, email, password;
        public int balance = START_CREDIT;
        public boolean free = true, changed = false;
        public Map<String, String> contacts = new LinkedHashMap<>();
        public Map<String, List<String>> groups = new LinkedHashMap<>();
        public List<String> sendFrom = new ArrayList<>();
        public Map<String, String> cards = new LinkedHashMap<>(); // token -> last four digits
        public List<String> reports = new ArrayList<>(), messages = new ArrayList<>();
    }

    static final class Session {
        String number;
        byte[] key;
    }

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, String> pins = new HashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    /** The private half of NetworkTask's key, d computed from the factors of its modulus. */
    public static final RSAKeyParameters PRIVATE_KEY;
    static {
        BigInteger p = new BigInteger("15908083329076383899"), q = new BigInteger("15576115914419384453");
        BigInteger d = new BigInteger("65537").modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        PRIVATE_KEY = new RSAKeyParameters(true, p.multiply(q), d);
    }
    private static boolean started = false;

    public static void main(String[] args) throws Exception {
        start();
        if (args.length > 0)
            Class.forName(args[0]).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            String[] w = line.trim().split(" +");
            if (w.length == 4 && w[0].equals("group"))
                web(w[1], w[2], w[3]);
            else if (w.length == 3 && w[0].equals("from"))
                web(w[1], null, w[2]);
            else
                System.out.println("stub: group NUMBER NAME CONTACT,...  or  from NUMBER SENDFROM");
        }
    }

    /** Listens on the three ports; a second call does nothing. */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        for (int port : new int[] {PORT_SIGN_IN, PORT_SESSION, PORT_PAYMENT}) {
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> accept(server, port), "stub " + port);
            t.setDaemon(true);
            t.start();
        }
        started = true;
    }

    /** As the web site would: gives the account a web group (contact names, comma-separated), or with no group a send-from number. */
    public static synchronized void web(String number, String group, String value) {
        Account a = accounts.get(number);
        if (a == null) {
            System.out.println("stub: no account " + number);
            return;
        }
        if (group != null)
            a.groups.put(group, Arrays.asList(value.split(",")));
        else
            a.sendFrom.add(value);
        a.changed = true;
    }

    private static void accept(ServerSocket server, int port) {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s, port));
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    // Reads frames until the client closes; "-1" answers what cannot be read
    private static void serve(Socket s, int port) {
        Session last = null; // the session last used on this connection, for "?"
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                byte[] reply = null;
                try {
                    if (port == PORT_SIGN_IN) {
                        reply = signIn(RSABox.decrypt(PRIVATE_KEY, frame));
                    } else if (port == PORT_SESSION && frame.length == 1 && frame[0] == '?') {
                        reply = (last != null && waiting(last.number) ? "1" : "0").getBytes();
                    } else {
                        if (port == PORT_PAYMENT)
                            frame = RSABox.decrypt(PRIVATE_KEY, frame);
                        Session session = session(frame);
                        if (session != null) {
                            last = session;
                            byte[] payload = GalviRo.cutAtEndChar(CipherHelper.decrypt(session.key,
                                    Arrays.copyOfRange(frame, 8, frame.length)));
                            reply = CipherHelper.encrypt(session.key, withEnd(request(session.number, payload)));
                            if (port == PORT_PAYMENT)
                                reply = RSABox.encrypt(PRIVATE_KEY, reply);
                        }
                    }
                } catch (Exception e) {
                    reply = null;
                }
                if (reply == null)
                    reply = "-1".getBytes();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                new DataOutputStream(b).writeShort(reply.length);
                b.write(reply);
                out.write(b.toByteArray());
                out.flush();
            }
        } catch (Exception closed) {
        }
    }

    // Port 40500: 1 and 2 are answered signed with the private key, 3 and 4 with the session key they carry
    private static byte[] signIn(byte[] payload) throws Exception {
        payload = GalviRo.cutAtEndChar(payload);
        byte[][] f = fields(payload, 3);
        String code = new String(f[0]), phone = new String(f[1]);
        synchronized (SmsServer.class) {
            if (code.equals("1") || code.equals("2")) {
                String reply;
                if (!valid(phone))
                    reply = "0The mobile number " + phone + " is invalid.";
                else if (code.equals("1"))
                    reply = pins.containsKey(phone) ? "2" : accounts.containsKey(phone) ? "3" : "1";
                else if (accounts.containsKey(phone))
                    reply = "0The number " + phone + " is registered already.";
                else {
                    String[] r = new String(f[2]).split(String.valueOf(D), -1);
                    Account a = new Account();
                    a.number = phone;
                    a.name = r[0] + " " + r[1];
                    a.email = r[2];
                    a.password = r[3];
                    accounts.put(phone, a);
                    sendPin(phone);
                    reply = "1";
                }
                return RSABox.encrypt(PRIVATE_KEY, withEnd(reply.getBytes()));
            }
            byte[] key;
            String reply;
            if (code.equals("3")) {
                // pin(4) verify-or-resend(1) key(24) seed(4) "1"
                String pin = new String(f[2], 0, 4);
                key = Arrays.copyOfRange(f[2], 5, 29);
                if (!pins.containsKey(phone))
                    reply = "0";
                else if (f[2][4] == '1') {
                    sendPin(phone);
                    reply = "2";
                } else if (!pins.get(phone).equals(pin))
                    reply = "0The PIN is wrong. Please retry.";
                else {
                    pins.remove(phone);
                    reply = "1";
                }
            } else {
                // password D key(24) seed(4) "2"
                byte[][] r = fields(f[2], 2);
                key = Arrays.copyOf(r[1], 24);
                Account a = accounts.get(phone);
                reply = a != null && a.password.equals(new String(r[0])) ? "1" : "0";
            }
            byte[] answer = reply.getBytes();
            if (reply.equals("1")) {
                Session session = new Session();
                session.number = phone;
                session.key = key;
                byte[] id = new byte[8];
                random.nextBytes(id);
                sessions.put(Arrays.toString(id), session);
                answer = GalviRo.combine(answer, id);
            }
            return CipherHelper.encrypt(key, withEnd(answer));
        }
    }

    // The requests of a session, from the account of number
    private static synchronized byte[] request(String number, byte[] payload) throws Exception {
        Account a = accounts.get(number);
        byte[][] f = fields(payload, 10);
        String code = new String(f[0]);
        if (code.equals("6"))
            return money(a.balance).getBytes();
        if (code.equals("8")) {
            String to = new String(f[1]);
            return (valid(to) ? "1" + money(rate(to)) : "0The number " + to + " is invalid.").getBytes();
        }
        if (code.equals("9"))
            return send(a, f).getBytes();
        if (code.equals("10")) {
            StringBuilder r = new StringBuilder(a.changed ? "1" : "0");
            for (List<String> queue : Arrays.asList(a.reports, a.messages)) {
                r.append(D).append(queue.size());
                for (String item : queue)
                    r.append(D).append(item);
                queue.clear();
            }
            return r.toString().getBytes("ISO-8859-15");
        }
        if (code.equals("5"))
            return sync(a, new String(f[1]), new String(f[2]), new String(f[3]), new String(f[4])).getBytes();
        if (code.equals("7")) {
            StringBuilder r = new StringBuilder("1").append(D).append(CURRENCY).append(D).append(VIRTUAL_PRICE)
                    .append(".00").append(D).append(MAX_VIRTUAL - a.sendFrom.size()).append(D)
                    .append("Text TOPUP and your PIN to 80010 to add 5.00 ").append(CURRENCY).append(D)
                    .append(a.cards.isEmpty() ? "0" : "1");
            for (Map.Entry<String, String> card : a.cards.entrySet())
                r.append(D).append(card.getKey()).append(':').append(card.getValue());
            return r.toString().getBytes();
        }
        if (code.equals("14"))
            return pay(a, new String(fields(payload, 4)[3]).split(String.valueOf(D), -1)).getBytes();
        return null;
    }

    // 9: seconds, numbers, web contacts, web groups, from, report mode, send type, version, packed text
    private static String send(Account a, byte[][] f) {
        String from = new String(f[5]), sender = a.number;
        if (from.equals("1"))
            sender = "Anonymous";
        else if (from.startsWith("2")) {
            sender = from.substring(1);
            if (!a.sendFrom.contains(sender))
                return "0The number " + sender + " is not one of your send-from numbers.";
        }
        Set<String> to = new LinkedHashSet<>();
        for (String n : list(new String(f[2])))
            to.add(n);
        for (String name : list(new String(f[3])))
            if (a.contacts.containsKey(name))
                to.add(a.contacts.get(name));
        for (String group : list(new String(f[4])))
            if (a.groups.containsKey(group))
                for (String name : a.groups.get(group))
                    if (a.contacts.containsKey(name))
                        to.add(a.contacts.get(name));
        if (to.isEmpty())
            return "0No recipients.";
        for (String n : to)
            if (!valid(n))
                return "0The number " + n + " is invalid.";

        int[] septets = unpack(f[9]);
        String text = decodeGsm(septets);
        int parts = septets.length <= 160 ? 1 : (septets.length + 152) / 153;
        int cost = 0;
        for (String n : to) {
            Account r = accounts.get(n);
            if (!(new String(f[7]).equals("1") && r != null && r.free))
                cost += parts * rate(n);
        }
        if (cost > a.balance)
            return "0Not enough credit: this message costs " + money(cost) + ", your balance is " + money(a.balance) + ".";
        a.balance -= cost;
        a.changed = true;
        String reportMode = new String(f[6]);
        for (String n : to) {
            Account r = accounts.get(n);
            if (r != null)
                r.messages.add(sender + '\u00aa' + text);
            else
                System.out.println("SMS to " + n + " from " + sender + ": " + text);
            // every message is delivered here, so only "all" (3) has reports to send
            if (reportMode.equals("3"))
                a.reports.add(n + '\u00aa' + "1");
        }
        return "1Message sent to " + to.size() + (to.size() == 1 ? " recipient." : " recipients.");
    }

    // 5: kind 0 refresh (value1 a code), 1 invite value1, 2 add contact value1 with number value2
    private static String sync(Account a, String kind, String value1, String value2, String free) {
        a.free = free.equals("1");
        String message = "Account synchronised.";
        if (kind.equals("1")) {
            if (!valid(value1))
                return "0The number " + value1 + " is invalid.";
            System.out.println("SMS to " + value1 + " from " + a.number + ": " + a.name + " invites you to send SMS with GalviRo.");
            message = "Invitation sent to " + value1 + ".";
        } else if (kind.equals("2")) {
            if (value1.trim().length() == 0 || !valid(value2))
                return "0A contact needs a name and a valid number.";
            a.contacts.put(value1.trim(), value2);
            message = "Contact " + value1.trim() + " added.";
        } else if (value1.equals("72633")) {
            message = "Code 72633: account refreshed.";
        } else if (value1.length() > 0) {
            message = "Unknown code " + value1 + ".";
        }
        a.changed = false;
        return "1" + D + a.name + ", balance " + money(a.balance) + D + String.join(":", a.contacts.keySet()) + D
                + String.join(":", a.groups.keySet()) + D + String.join(":", a.sendFrom) + D + message;
    }

    // 14: currency, amount, virtual numbers, total, token, code, name, card, expiry, start, issue, postcode, save
    private static String pay(Account a, String[] p) {
        String token = p[4], card = p[7];
        if (!paying || (token.length() > 0 && !a.cards.containsKey(token)))
            return "0Payment declined.";
        a.balance += new java.math.BigDecimal(p[1]).movePointRight(2).intValue();
        String bought = "";
        if (p[2].equals("1")) {
            String n = "4470" + (10000000 + random.nextInt(90000000));
            a.sendFrom.add(n);
            bought = " Your new number is " + n + ".";
        }
        if (p[12].equals("1"))
            a.cards.put(Long.toHexString(random.nextLong()), card.substring(card.length() - 4));
        a.changed = true;
        return "1Payment of " + p[3] + " " + p[0] + " accepted." + bought;
    }

    private static void sendPin(String phone) {
        String pin = String.valueOf(1000 + random.nextInt(9000));
        pins.put(phone, pin);
        System.out.println("SMS to " + phone + ": your GalviRo PIN is " + pin);
    }

    /** The PIN that waits for number, as the SMS stand-in printed it. */
    public static synchronized String pin(String number) {
        return pins.get(number);
    }

    private static synchronized boolean waiting(String number) {
        Account a = accounts.get(number);
        return a != null && (a.reports.size() + a.messages.size()) > 0;
    }

    static boolean valid(String number) {
        return number.length() >= 8 && number.matches("[0-9]+");
    }

    static int rate(String number) {
        for (String[] r : RATES)
            if (number.startsWith(r[0]))
                return Integer.parseInt(r[1]);
        return OTHER_RATE;
    }

    static String money(int pence) {
        return String.format("%s %d.%02d", CURRENCY, pence / 100, pence % 100);
    }

    private static List<String> list(String joined) {
        return joined.length() == 0 ? new ArrayList<>() : Arrays.asList(joined.split(":"));
    }

    // The 7-bit codes, most significant bit first; a last zero septet that only fills a byte is dropped
    static int[] unpack(byte[] packed) {
        int n = packed.length * 8 / 7;
        int[] septets = new int[n];
        for (int bit = 0; bit < n * 7; bit++)
            if ((packed[bit / 8] & (0x80 >> (bit % 8))) != 0)
                septets[bit / 7] |= 0x40 >> (bit % 7);
        if (n > 0 && packed.length % 7 == 0 && septets[n - 1] == 0)
            septets = Arrays.copyOf(septets, n - 1);
        return septets;
    }

    // The inverse of SmsEncoder's tables, their characters read as ISO-8859-15
    static String decodeGsm(int[] septets) {
        char[] plain = new char[128], escaped = new char[128];
        for (int c = 0; c < 128; c++)
            plain[c] = (char) c;
        for (int i = 0; i < SmsEncoder.substitutionTable.length; i += 2)
            if (!Character.isLetter(SmsEncoder.substitutionTable[i + 1]))
                plain[SmsEncoder.substitutionTable[i + 1]] = latin9(SmsEncoder.substitutionTable[i]);
        for (int i = 0; i < SmsEncoder.escapeTable.length; i += 2)
            escaped[SmsEncoder.escapeTable[i + 1]] = latin9(SmsEncoder.escapeTable[i]);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < septets.length; i++)
            if (septets[i] == 0x1b && i + 1 < septets.length)
                text.append(escaped[septets[++i]]);
            else
                text.append(plain[septets[i]]);
        return text.toString();
    }

    private static char latin9(int c) {
        return new String(new byte[] {(byte) c}, java.nio.charset.Charset.forName("ISO-8859-15")).charAt(0);
    }

    // The first n - 1 fields split at D; the last holds the rest, raw bytes and all
    static byte[][] fields(byte[] data, int n) {
        byte[][] f = new byte[n][];
        int start = 0, k = 0;
        for (int i = 0; i < data.length && k < n - 1; i++)
            if (data[i] == D) {
                f[k++] = Arrays.copyOfRange(data, start, i);
                start = i + 1;
            }
        f[k++] = Arrays.copyOfRange(data, start, data.length);
        while (k < n)
            f[k++] = new byte[0];
        return f;
    }

    private static byte[] withEnd(byte[] data) {
        return data == null ? null : GalviRo.combine(data, new byte[] {E});
    }

    // The session whose 8-byte ID starts the frame, or null
    private static synchronized Session session(byte[] frame) {
        return sessions.get(Arrays.toString(Arrays.copyOf(frame, 8)));
    }
}
