package com.eg.apm;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the monitored components, by component GUID. A component may also be
 * reached by a temporary ID (the ID a newly discovered profiler reports before it knows its GUID),
 * through the temporary component ID table.
 */
public final class APMComponentIDRepository {

	private static final String loggerDispStr = "[APMComponentIDRepository]";

	/**
	 * Created eagerly when the class loads; the private constructor leaves getRepository as the
	 * only way to reach the instance.
	 */
	private static final APMComponentIDRepository repository = new APMComponentIDRepository();

	private final ConcurrentHashMap<String, APMComponent> componentRepository = new ConcurrentHashMap<String, APMComponent>();

	private final ConcurrentHashMap<String, String> tempComponentIDTable = new ConcurrentHashMap<String, String>();

	private HashMap guidNickMap = new HashMap();

	private HashMap nickGuidMap = new HashMap();

	private APMComponentIDRepository() {
	}

	public static APMComponentIDRepository getRepository() {
		return repository;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it skip the synchronized register
	 * and unregister methods.
	 */
	public ConcurrentHashMap<String, APMComponent> getComponentRepository() {
		return componentRepository;
	}

	public ConcurrentHashMap<String, String> getTempComponentIDTable() {
		return tempComponentIDTable;
	}

	/**
	 * Maps the given key to the given value in the temporary component ID table. Null or empty keys
	 * and values are not stored.
	 */
	public void addToTempComponentRepository(String key, String value) {
		if (key != null && key.length() > 0 && value != null && value.length() > 0) {
			tempComponentIDTable.put(key, value);
		}
	}

	/**
	 * @return the component registered with the given ID, or with the GUID the given temporary ID
	 *         maps to, else null.
	 */
	public APMComponent getAPMComponent(String id) {
		if (id == null) {
			return null;
		}
		// The ID itself is looked up first. The temporary table is read only when nothing is
		// registered under that exact text, so a GUID wins over a temporary ID spelled the same.
		APMComponent component = componentRepository.get(id);
		if (component == null) {
			String guid = tempComponentIDTable.get(id);
			if (guid != null) {
				component = componentRepository.get(guid);
			}
		}
		return component;
	}

	public boolean isSiteIdAvailable(String id) {
		return getAPMComponent(id) != null;
	}

	/**
	 * Registers the component with the given GUID (if not yet registered) and adds the entity (test)
	 * to it.
	 */
	public synchronized void registerComponent(String id, String entity, String nick, String host, String port, String type, APMLanguage language) {
		if (id == null || id.length() == 0) {
			return;
		}
		APMComponent component = componentRepository.get(id);
		// An existing component keeps its nick, host, port, type and language, and only gets the
		// entity added.
		if (component == null) {
			// NODEJS gives a NodeAPMComponent; any other language, null included, gives a
			// JavaAPMComponent.
			if (language == APMLanguage.NODEJS) {
				component = new NodeAPMComponent(id, nick, host, port, type);
			} else {
				component = new JavaAPMComponent(id, nick, host, port, type);
			}
			component.setAPMLanguage(language);
			componentRepository.put(id, component);
			JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Registered component {} - {}:{}:{} for {}", new Object[] { loggerDispStr, id, nick, port, type, entity });
		}
		if (entity != null) {
			component.addEntity(entity);
		}
	}

	/**
	 * Registers a component known only by its ID (a profiler that asked to be discovered).
	 *
	 * @param offload true, when the component pushes its data to the agent.
	 */
	public synchronized void registerComponent(String id, String entity, boolean offload, APMLanguage language) {
		if (id == null || id.length() == 0) {
			return;
		}
		APMComponent component = componentRepository.get(id);
		if (component == null) {
			if (language == APMLanguage.NODEJS) {
				component = new NodeAPMComponent(id);
			} else {
				component = new JavaAPMComponent(id);
			}
			component.setAPMLanguage(language);
			componentRepository.put(id, component);
		}
		// This can only set MANAGED_OFFLOAD. False leaves the status of an existing component as
		// it was.
		if (offload) {
			component.setStatus(Status.MANAGED_OFFLOAD);
		}
		if (entity != null) {
			component.addEntity(entity);
		}
	}

	/**
	 * Adds the given test to a registered component.
	 */
	public void registerComponent(String id, String entity, APMLanguage language) {
		// This method is not synchronized. The lookup also follows temporary IDs, but a missing
		// component is registered under the ID as given.
		APMComponent component = getAPMComponent(id);
		if (component != null && entity != null) {
			component.addEntity(entity);
		} else if (component == null) {
			registerComponent(id, entity, false, language);
		}
	}

	/**
	 * Removes the component with the given ID.
	 *
	 * @param keepEntities true, to only clear its entities and keep it registered.
	 * @param keepTempIDs  true, to keep the temporary IDs that map to it.
	 */
	public synchronized void unRegisterComponent(String id, boolean keepEntities, boolean keepTempIDs) {
		// The id must not be null, since ConcurrentHashMap.get throws NullPointerException on a
		// null key.
		APMComponent component = componentRepository.get(id);
		if (component == null) {
			return;
		}
		// keepEntities takes precedence: the component stays registered and keepTempIDs is not
		// consulted.
		if (keepEntities) {
			component.removeAllEntities();
			return;
		}
		componentRepository.remove(id);
		if (!keepTempIDs) {
			// Collection.remove drops a single entry, so only one temporary ID mapping to this
			// GUID is removed per call.
			tempComponentIDTable.values().remove(id);
			// This also drops any mapping whose temporary ID is the GUID itself.
			tempComponentIDTable.remove(id);
		}
		component.helpGC();
		JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Unregistered component {}", loggerDispStr, id);
	}

	public boolean isOffloadComponentID(String id) {
		APMComponent component = getAPMComponent(id);
		return component != null && component.getStatus() == Status.MANAGED_OFFLOAD;
	}

	public void registerStatusAsManagedOffload(String id) {
		APMComponent component = getAPMComponent(id);
		if (component != null) {
			component.setStatus(Status.MANAGED_OFFLOAD);
		}
	}

	public void setGuidNickMap(HashMap guidNickMap) {
		this.guidNickMap = guidNickMap;
	}

	public void setNickguidMap(HashMap nickGuidMap) {
		this.nickGuidMap = nickGuidMap;
	}

	@Override
	public String toString() {
		return "APMComponentIDRepository - [components=" + componentRepository.keySet() + ", tempComponentIDTable=" + tempComponentIDTable + "]";
	}
}
