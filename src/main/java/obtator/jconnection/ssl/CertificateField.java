package obtator.jconnection.ssl;

import obtator.trader.common.tag.ConnectionStatus;

/**
 * One row of the certificate details: the key it is looked up by and its caption.
 */
final class CertificateField {
	private final Object key;
	private final ConnectionStatus label;

	CertificateField(final Object key, final ConnectionStatus label) {
		this.key = key;
		this.label = label;
	}

	Object getKey() {
		return key;
	}

	ConnectionStatus getLabel() {
		return label;
	}
}
