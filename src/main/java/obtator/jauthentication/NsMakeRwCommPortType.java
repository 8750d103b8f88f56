/*
 * Comm-port-type message with the fixed id makeRW and default options.
 */
package obtator.jauthentication;

public class NsMakeRwCommPortType extends NsCommPortType
{
	private static final String MAKE_RW_ID = "makeRW";

	public NsMakeRwCommPortType() {
		super(MAKE_RW_ID);
	}
}
