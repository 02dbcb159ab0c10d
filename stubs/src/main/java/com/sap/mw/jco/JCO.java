/*
 * Stand-in for JCo 2's JCO class (the SAP Java Connector is served by no registry): client pools with
 * their logon properties, clients that log on to the SAP system stand-in (standin.SapSystem) and run
 * functions there (a repository's function lookup logs on through its pool too), and the parameter
 * lists, structures and tables of a function. A field the system
 * did not fill reads as its initial value: "" or 0. Values are set as setValue(value, name).
 */
package com.sap.mw.jco;

import java.util.Hashtable;
import java.util.Properties;

import standin.SapSystem;
import standin.SapSystem.SapRecord;
import standin.SapSystem.SapTable;

public class JCO {

	private static final Hashtable pools = new Hashtable();
	private static final PoolManager poolManager = new PoolManager();

	public static class Exception extends RuntimeException {
		private final int group;
		private final String key;

		public Exception(int group, String key, String message) {
			super(message);
			this.group = group;
			this.key = key;
		}

		static Exception from(SapSystem.SapError e) {
			if (SapSystem.COMMUNICATION.equals(e.group))
				return new Exception(1, "RFC_ERROR_COMMUNICATION", e.getMessage());
			if (SapSystem.LOGON_FAILURE.equals(e.group))
				return new Exception(3, "RFC_ERROR_LOGON_FAILURE", e.getMessage());
			if (SapSystem.ABAP_EXCEPTION.equals(e.group))
				return new Exception(5, e.key, e.getMessage());
			return new Exception(2, "RFC_ERROR_SYSTEM_FAILURE", e.getMessage());
		}

		public int getGroup() {
			return group;
		}

		public String getKey() {
			return key;
		}

		public String toString() {
			return "com.sap.mw.jco.JCO$Exception: (" + group + ") " + key + ": " + getMessage();
		}
	}

	public static class MetaData {
		private final String name;

		MetaData(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public abstract static class Record {
		protected abstract SapRecord record();

		public MetaData getMetaData() {
			return new MetaData(record().name);
		}

		public String getString(String name) {
			return record().getString(name);
		}

		/**
		 * In this stub the value is always a String, even for a structure or a table, where JCo 2
		 * returns an object of the field's own type.
		 */
		public Object getValue(String name) {
			return record().getString(name);
		}

		public int getInt(String name) {
			return (int) record().getDouble(name);
		}

		public long getLong(String name) {
			return (long) record().getDouble(name);
		}

		public double getDouble(String name) {
			return record().getDouble(name);
		}

		public void setValue(String value, String name) {
			record().set(name, value);
		}

		public void setValue(int value, String name) {
			record().set(name, String.valueOf(value));
		}

		public void setValue(long value, String name) {
			record().set(name, String.valueOf(value));
		}

		public void setValue(double value, String name) {
			record().set(name, String.valueOf(value));
		}

		public Structure getStructure(String name) {
			return new Structure(record().structure(name));
		}

		public Table getTable(String name) {
			return new Table(record().table(name));
		}

		public String toString() {
			return String.valueOf(record());
		}
	}

	public static class Structure extends Record {
		private final SapRecord rec;

		Structure(SapRecord rec) {
			this.rec = rec;
		}

		protected SapRecord record() {
			return rec;
		}
	}

	public static class ParameterList extends Record {
		private final SapRecord rec;

		ParameterList(SapRecord rec) {
			this.rec = rec;
		}

		protected SapRecord record() {
			return rec;
		}

		/**
		 * In this stub the type and length are ignored, and the field only gets an empty value if
		 * it has none, where JCo 2 defines the field with that type and length.
		 */
		public void addInfo(String name, int type, int length) {
			if (rec.get(name) == null)
				rec.set(name, "");
		}
	}

	public static class Table extends Record {
		private final SapTable table;

		Table(SapTable table) {
			this.table = table;
			if (table.row < 0 && table.size() > 0)
				table.row = 0;
		}

		protected SapRecord record() {
			return table.current();
		}

		public MetaData getMetaData() {
			return new MetaData(table.name);
		}

		public int getNumRows() {
			return table.size();
		}

		public void setRow(int row) {
			table.row = row;
		}

		public boolean nextRow() {
			return table.nextRow();
		}

		public void appendRow() {
			table.appendRow();
		}
	}

	public static class Function {
		private final String name;
		final SapRecord imports = new SapRecord("IMPORTING");
		final SapRecord outputs = new SapRecord("EXPORTING");

		Function(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return new ParameterList(imports);
		}

		public ParameterList getExportParameterList() {
			return new ParameterList(outputs);
		}

		/**
		 * In this stub this is the export list, so tables and export parameters share one record,
		 * where JCo 2 keeps them as separate lists.
		 */
		public ParameterList getTableParameterList() {
			return new ParameterList(outputs);
		}

		public String toString() {
			return "JCO.Function " + name;
		}
	}

	public static class Pool {
		private final String name;
		final Properties props;
		private int maxConnections;
		private int maxPoolSize;
		private long connectionTimeout = 600000;
		private long maxWaitTime = 30000;
		private long timeoutCheckPeriod = 60000;
		int numUsed;
		int maxUsed;

		Pool(String name, int maxConnections, Properties props) {
			this.name = name;
			this.maxConnections = maxConnections;
			this.maxPoolSize = maxConnections;
			this.props = props;
		}

		public String getName() {
			return name;
		}

		public int getMaxConnections() {
			return maxConnections;
		}

		public void setMaxConnections(int n) {
			maxConnections = n;
		}

		public int getMaxPoolSize() {
			return maxPoolSize;
		}

		public void setMaxPoolSize(int n) {
			maxPoolSize = n;
		}

		public long getConnectionTimeout() {
			return connectionTimeout;
		}

		public void setConnectionTimeout(long t) {
			connectionTimeout = t;
		}

		public long getMaxWaitTime() {
			return maxWaitTime;
		}

		public void setMaxWaitTime(long t) {
			maxWaitTime = t;
		}

		public long getTimeoutCheckPeriod() {
			return timeoutCheckPeriod;
		}

		public void setTimeoutCheckPeriod(long t) {
			timeoutCheckPeriod = t;
		}

		public synchronized int getNumUsed() {
			return numUsed;
		}

		public synchronized int getMaxUsed() {
			return maxUsed;
		}

		public int getNumWaitingThreads() {
			return 0;
		}
	}

	public static class PoolManager {
		public Pool getPool(String name) {
			return (Pool) pools.get(name);
		}

		public String[] getPoolNames() {
			return (String[]) pools.keySet().toArray(new String[0]);
		}
	}

	public static class Client {
		private final Pool pool;
		private boolean alive = true;

		Client(Pool pool) {
			this.pool = pool;
		}

		public boolean isAlive() {
			return alive;
		}

		public boolean isValid() {
			return alive;
		}

		public void disconnect() {
			alive = false;
		}

		private SapSystem logon() {
			try {
				SapSystem sys = SapSystem.get(pool.props);
				sys.logon(pool.props);
				return sys;
			} catch (SapSystem.SapError e) {
				alive = false;
				throw Exception.from(e);
			}
		}

		public void execute(Function function) {
			SapSystem sys = logon();
			try {
				sys.call(function.name, pool.props, function.imports, function.outputs);
			} catch (SapSystem.SapError e) {
				throw Exception.from(e);
			}
		}

		public void execute(String name, ParameterList input, ParameterList output) {
			SapSystem sys = logon();
			try {
				sys.call(name, pool.props, input == null ? new SapRecord("IMPORTING") : input.record(), output == null ? new SapRecord("EXPORTING") : output.record());
			} catch (SapSystem.SapError e) {
				throw Exception.from(e);
			}
		}
	}

	private static class Repository implements IRepository {
		private final String name;
		private final String poolName;

		Repository(String name, String poolName) {
			this.name = name;
			this.poolName = poolName;
		}

		public String getName() {
			return name;
		}

		public IFunctionTemplate getFunctionTemplate(final String functionName) {
			if (functionName == null || functionName.trim().length() == 0)
				return null;
			releaseClient(getClient(poolName));
			return new IFunctionTemplate() {
				public String getName() {
					return functionName.trim().toUpperCase();
				}

				public Function getFunction() {
					return new Function(getName());
				}
			};
		}
	}

	/**
	 * Pools here keep no count of live clients, so getClient never checks maxConnections and never
	 * waits; JCo 2 blocks a caller on a full pool for up to the max wait time and then throws.
	 */
	public static synchronized void addClientPool(String name, int maxConnections, Properties props) {
		if (pools.get(name) != null)
			throw new Exception(4, "JCO_ERROR_RESOURCE", "Pool " + name + " already exists");
		pools.put(name, new Pool(name, maxConnections, props));
	}

	public static synchronized void removeClientPool(String name) {
		pools.remove(name);
	}

	public static PoolManager getClientPoolManager() {
		return poolManager;
	}

	/**
	 * A client of the pool, logged on to the system; the logon errors are thrown here.
	 */
	public static Client getClient(String poolName) {
		Pool pool = (Pool) pools.get(poolName);
		if (pool == null)
			throw new Exception(4, "JCO_ERROR_RESOURCE", "Pool " + poolName + " does not exist");
		Client client = new Client(pool);
		client.logon();
		synchronized (pool) {
			pool.numUsed++;
			pool.maxUsed = Math.max(pool.maxUsed, pool.numUsed);
		}
		return client;
	}

	public static void releaseClient(Client client) {
		if (client == null)
			return;
		synchronized (client.pool) {
			if (client.pool.numUsed > 0)
				client.pool.numUsed--;
		}
	}

	public static IRepository createRepository(String name, String poolName) {
		return new Repository(name, poolName);
	}

	public static ParameterList createParameterList() {
		return new ParameterList(new SapRecord("PARAMETERS"));
	}
}
