/**
 * Base of the tests that compute their measures from measures the manager already holds for other
 * tests and components (aggregates) rather than from a target of their own. The agent's tester
 * runs such a test in place of the configured one (EgTesterInfo.getSmartTest).
 */
public class EgSmartTest extends GenericTest
{
	/**
	 * The arguments go unchanged to GenericTest. This class adds no state of its own.
	 */
	public EgSmartTest(String[] args)
	{
		super(args);
	}
}
