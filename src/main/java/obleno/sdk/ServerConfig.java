package obleno.sdk;

import audioads.sdk.log.Log2;
import audioads.sdk.log.LogCategory;

public class ServerConfig { 
	public Protocol protocol = Protocol.HTTP;
	public String server = "";

	/**
	 * Helper to create the config object.
	 *
	 * @param protocol
	 * @param server
	 * @return A config if the server is non-null and non-empty, and null otherwise.
	 */
	public static ServerConfig create(final Protocol protocol, final String server) {
		// Null or empty input yields null instead of a config, so callers must check the result.
		if (server == null || server.isEmpty()) {
			return null;
		}

		// A string containing "://" is only logged; the config is still created with it unchanged.
		if (server.contains("://")) {
			Log2.log(LogCategory.DEVELOPER_ERRORS, "AudioAds", "Invalid server string: Should be like demo.deliveryengine.example");
		}

		final ServerConfig serverConfig = new ServerConfig();
		serverConfig.protocol = protocol;
		serverConfig.server   = server;

		return serverConfig;
	}

	/**
	 * @param server A server host that is reachable with the http protocol.
	 * @return A config object using the http protocol.
	 */
	public static ServerConfig forHttp(final String server) {
		return create(Protocol.HTTP, server);
	}

	public enum Protocol {
		HTTP,
		HTTPS,
		UNKNOWN
	}

	public String getScheme() {
		switch (protocol) {
			case HTTP: return "http";
			case HTTPS: return "https";
			// UNKNOWN has no scheme and yields null.
			default: return null;
		}
	}
}
