import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * CtxNsConfigTestBase is the base of the tests that read configuration objects, not counters,
 * of a Citrix NetScaler. CtxNsConnectionThread hands a subclass the logged-in NITRO session
 * through setConfigurationMetrics, or calls clearMetrics when the login fails.
 */
public abstract class CtxNsConfigTestBase extends GenericTest {

	public CtxNsConfigTestBase(String s[]) {
		super(s);
	}

	public abstract void setConfigurationMetrics(nitro_service ns_client);

	/**
	 * clearMetrics takes no session, so an implementation resets using only the state it already
	 * holds.
	 */
	public abstract void clearMetrics();
}
