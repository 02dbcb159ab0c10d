package com.eg.apm;

/**
 * Handles one kind of text message ("TYPE!;-;!...") sent by a profiler to a ClientSocketHandler.
 */
public interface MessageHandler {

	/**
	 * @param message      the whole message
	 * @param outputStream stream to answer on (ObjectOutputStream for Java, PrintWriter for Node.js)
	 * @return true, when the handler should go on reading from the socket.
	 */
	boolean handleMessage(String message, Object outputStream, ClientSocketHandler clientSocketHandler);
}
