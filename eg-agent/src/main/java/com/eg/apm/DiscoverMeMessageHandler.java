package com.eg.apm;

/**
 * Answers a profiler that started without a component GUID ("DISCOVER_ME..."). Once the component
 * it runs in is managed (its temporary ID maps to a component GUID), the answer carries that GUID
 * ("COMPONENT_DISCOVERD_&lt;GUID&gt;", sent as "COMPONENT_DISCOVERD:-:&lt;GUID&gt;:-:&lt;nick:port&gt;"
 * to Node.js profilers); until then it is "NOT_DISCOVERED".
 */
class DiscoverMeMessageHandler implements MessageHandler {

	private static final String logPrefix = " [DiscoverMeMessageHandler] ";

	public boolean handleMessage(String message, Object outputStream, ClientSocketHandler clientSocketHandler) {
		// Only the text before the first "!;-;!" is the temporary ID; for example "T1!;-;!x" gives
		// "T1".
		String tempId = message.trim();
		int index = tempId.indexOf("!;-;!");
		if (index > -1) {
			tempId = tempId.substring(0, index);
		}
		String componentGUID = APMComponentIDRepository.getRepository().getTempComponentIDTable().get(tempId);
		APMComponent component = componentGUID == null ? null : APMComponentIDRepository.getRepository().getAPMComponent(componentGUID);
		JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} {} is mapped to {}", logPrefix, tempId, componentGUID);
		// A managed component without a nick name still counts as not discovered, and that answer
		// is then keyed on the temporary ID.
		if (component != null && component.getNickName() != null) {
			clientSocketHandler.sendResponseToProfiler("COMPONENT_DISCOVERD_" + componentGUID, outputStream, componentGUID);
		} else {
			clientSocketHandler.sendResponseToProfiler("NOT_DISCOVERED", outputStream, tempId);
		}
		return true;
	}
}
