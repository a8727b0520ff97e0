package stub;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for the SSH servers of the desk's hosts, on Apache MINA SSHD: port 22 on each given
 * address, user root with the given password, local port forwarding allowed.
 * <p>
 * Usage: SshStandIn PASSWORD ADDRESS...
 */
public class SshStandIn {
	public static void main(String[] args) throws Exception {
		final String password = args[0];
		for (int i = 1; i < args.length; i++) {
			SshServer server = SshServer.setUpDefaultServer();
			server.setHost(args[i]);
			server.setPort(22);
			server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
			server.setPasswordAuthenticator((user, given, session) -> user.equals("root") && given.equals(password));
			server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
			server.start();
			System.out.println("SSH stand-in listening on " + args[i] + ":22");
		}
		Thread.currentThread().join();
	}
}
