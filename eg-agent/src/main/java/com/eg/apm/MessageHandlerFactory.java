package com.eg.apm;

import java.util.HashMap;

/**
 * Gives the handler of each kind of text message a profiler sends: "HeartBeatCheck" (heart beats
 * and configuration requests) and "DISCOVER_ME" (a profiler started without a component GUID).
 * Other kinds are answered "OK".
 */
final class MessageHandlerFactory {

	private static final MessageHandlerFactory instance = new MessageHandlerFactory();

	private final HashMap<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();

	private final MessageHandler defaultHandler = new MessageHandler() {
		public boolean handleMessage(String message, Object outputStream, ClientSocketHandler clientSocketHandler) {
			JavaBTMOffloadLogger.btmOffLoadLogger.debug("[MessageHandlerFactory] No handler for the message {}", message);
			// Unknown types are answered "OK" and return true, so the socket stays open for
			// further messages.
			clientSocketHandler.sendResponseToProfiler("OK", outputStream, "");
			return true;
		}
	};

	private MessageHandlerFactory() {
		handlers.put("HeartBeatCheck", new HeartBeatMessageHandler());
		handlers.put("DISCOVER_ME", new DiscoverMeMessageHandler());
	}

	static MessageHandlerFactory getInstance() {
		return instance;
	}

	/**
	 * A null or unregistered type gets the default handler, so this method never returns null.
	 */
	MessageHandler getMessageHandler(String type) {
		MessageHandler handler = handlers.get(type);
		return handler == null ? defaultHandler : handler;
	}
}
