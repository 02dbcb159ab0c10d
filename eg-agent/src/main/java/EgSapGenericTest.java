/**
 * The SAP CCMS monitor test the system-wide ABAP tests (AsSys*) build on: the JCo 3 version.
 */
public class EgSapGenericTest extends EgSapGenericJco3Test {

	/**
	 * The arguments go unchanged to the JCo 3 base class.
	 */
	public EgSapGenericTest(String[] args) {
		super(args);
	}
}
