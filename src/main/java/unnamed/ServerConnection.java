package unnamed;

import galviro.GalviRo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Displayable;

/**
 * A socket to one of the servers of a server list: NetworkTask opens one per request,
 * Server3xMgmt keeps one open. Errors travel as exception messages: "-1" network, "-2" internal.
 */
public class ServerConnection {

	public SocketConnection socket;
	public DataInputStream input;
	public DataOutputStream output;

	public int messageType;
	public byte payload[];
	public byte requestBytes[];
	public byte sendBuffer[];
	public byte bytesBuffer[];
	public byte responseBytes[];
	public int replyLength;

	public boolean cancelled = false;
	public Thread worker;

	private String[] hosts;
	private int hostIndex = 0;

	// The server list of the type (2, 3 or 5), entries as host:port
	public final void selectHost(int type) {
		// Each call starts again at the first entry.
		hosts = GalviRo.store.getServerList(type);
		hostIndex = 0;
	}

	public final void nextHost() {
		// Wraps round: with three hosts, index 2 goes back to 0. selectHost must have given at
		// least one host, or the modulo divides by zero.
		hostIndex = (hostIndex + 1) % hosts.length;
	}

	public final void connect() throws Exception {
		socket = ConnectionFactory.openConnection("socket://" + hosts[hostIndex], GalviRo.SOCKET_DELAY);
		input = socket.openDataInputStream();
		output = socket.openDataOutputStream();
	}

	public final void closeStreams() {
		// Each close has its own try, so one failure still lets the others close. The nulls make a
		// second call do nothing.
		try { if (input != null) input.close(); } catch (Exception e) {}
		try { if (output != null) output.close(); } catch (Exception e) {}
		try { if (socket != null) socket.close(); } catch (Exception e) {}
		input = null;
		output = null;
		socket = null;
	}

	public void cancel() {
		// This does not close the socket. The worker must check cancelled itself.
		try { cancelled = true; worker = null; } catch (Exception e) {}
	}

	public static void showError(String code, Displayable next) {
		// Any other code, null included, shows the unknown-reply error.
		if ("-1".equals(code))
			GalviRo.showNetworkError(next);
		else if ("-2".equals(code))
			GalviRo.showInternalError(next);
		else
			GalviRo.showUnknRespError(next);
	}
}
