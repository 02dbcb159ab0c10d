/*
 * Holds the address, port, credentials, role, SSL flag and measure-mapping IniFile of one Redis
 * server as mutable fields with no validation; reportingName is fixed by the constructor and has
 * no getter.
 */
import com.eg.IniFile;

/**
 * Connection settings of one monitored Redis server and the measure mappings
 * loaded for it.
 */
public class RedisInfo {

	private String reportingName = null;
	private String redisIp = null;
	/**
	 * Defaults to 6379, the standard Redis port, until setRedisPort changes it.
	 */
	private int redisPort = 6379;
	private String redisUser = null;
	private String redisPass = null;
	/**
	 * Has a setter but no getter; only toString reads it.
	 */
	private String redisRole = null;
	private boolean redisSsl = false;
	private IniFile egMeasures = null;

	public RedisInfo(String reportingName) {
		this.reportingName = reportingName;
	}

	public String getRedisIp() {
		return redisIp;
	}

	public void setRedisIp(String redisIp) {
		this.redisIp = redisIp;
	}

	public int getRedisPort() {
		return redisPort;
	}

	public void setRedisPort(int redisPort) {
		this.redisPort = redisPort;
	}

	public String getRedisUser() {
		return redisUser;
	}

	public void setRedisUser(String redisUser) {
		this.redisUser = redisUser;
	}

	public String getRedisPass() {
		return redisPass;
	}

	public void setRedisPass(String redisPass) {
		this.redisPass = redisPass;
	}

	public void setRedisRole(String redisRole) {
		this.redisRole = redisRole;
	}

	public boolean isRedisSsl() {
		return redisSsl;
	}

	public void setRedisSsl(boolean redisSsl) {
		this.redisSsl = redisSsl;
	}

	public IniFile getEgMeasures() {
		return egMeasures;
	}

	public void setEgMeasures(IniFile egMeasures) {
		this.egMeasures = egMeasures;
	}

	/**
	 * Prints every field except redisPass and egMeasures; unset strings print as null.
	 */
	public String toString() {
		return "RedisInfo [reportingName=" + reportingName + ", redisIp=" + redisIp + ", redisPort=" + redisPort
				+ ", redisUser=" + redisUser + ", redisRole=" + redisRole + ", redisSsl=" + redisSsl + "]";
	}
}
