/*
 * Builds a read-only Swing panel that lists an X.509 certificate's details as caption and value
 * rows in a GroupLayout. The constructor creates the layout and its groups first. It then adds
 * subject name fields and issuer name fields, each under a title and separator, followed by
 * validity and fingerprint fields read from CertificateHostnames extractors. Each row is added as
 * a component and also placed in the vertical group and in either the full-width group or the two
 * column groups, so those group fields must exist before any row helper runs.
 */
package obtator.jconnection.ssl;

import java.awt.Font;
import java.security.cert.X509Certificate;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.Group;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obtator.jutils.AppLog;
import obtator.trader.common.tag.ConnectionStatus;

public class CertificateDetailsPanel extends JPanel {

	private GroupLayout layout;
	private Group fullWidthGroup;
	private Group labelGroup;
	private Group valueGroup;
	private Group verticalGroup;

	private final Font baseFont;
	/**
	 * The same keys are looked up for both the subject and the issuer sections.
	 */
	private final CertificateField[] subjectFields = {

		new CertificateField("CN", new ConnectionStatus("Common_Name")),
		new CertificateField("O", new ConnectionStatus("Organization")),
		new CertificateField("OU", new ConnectionStatus("Organizational_Unit")),
	};

	private final CertificateField[] validityFields = {

		new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.SERIAL_NUMBER_KEY, new ConnectionStatus("Serial_Number")),
		new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.ISSUED_ON_KEY, new ConnectionStatus("Issued_On")),
		new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.EXPIRES_ON_KEY, new ConnectionStatus("Expires_On")),
		new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.SAN_KEY, new ConnectionStatus("Subject_Alternative_Name")),
	};

	private final CertificateField[] fingerprintFields = {

		new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.FINGER_PRINT_SHA1_KEY, new ConnectionStatus("Certificate_Fingerprint_SHA1")),
		new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.FINGER_PRINT_MD5_KEY, new ConnectionStatus("Certificate_Fingerprint_MD5")),
	};

	public CertificateDetailsPanel(X509Certificate certificate) {
		// GroupLayout needs this panel as its host, so no layout is passed here; createLayout
		// installs it on the next line before any row helper uses its groups.
		super(null);

		setLayout(createLayout());
		// This must be set before the first row, because every row helper derives its font from
		// it.
		baseFont = CertificateViewerFrame.getTheme().font();

		// If any step throws, the rows already added stay, and one error row is appended after
		// them.
		boolean ok = true;

		try {
			String issuedToTitle = new ConnectionStatus("Issued_To").getText();
			addTextRow(issuedToTitle + ":");
			addSeparatorRow();
			verticalGroup.addGap(5);
			ValueExtractor<?, ?> subject;
			subject = CertificateHostnames.parseDistinguishedName(certificate.getSubjectDN());
			addFieldRows(subjectFields, subject);

			verticalGroup.addGap(10);

			String issuedByTitle = new ConnectionStatus("Issued_By").getText();
			addTextRow(issuedByTitle + ":");
			addSeparatorRow();
			verticalGroup.addGap(5);

			ValueExtractor<?, ?> issuer;
			issuer = CertificateHostnames.parseDistinguishedName(certificate.getIssuerDN());
			addFieldRows(subjectFields, issuer);

			verticalGroup.addGap(10);

			ValueExtractor<?, ?> validity = CertificateHostnames.getDistinguishedNameDetails(certificate);
			addFieldRows(validityFields, validity);

			verticalGroup.addGap(10);

			addFieldRows(fingerprintFields, validity);

		}
		catch (Exception e) {
			ok = false;
			AppLog.logThrowableInfo(e);
		}

		if(!ok) {
			addTextRow(new ConnectionStatus("Unable_to_parse_certificate").getText());
		}
	}

	private void addFieldRows(CertificateField[] frontier, ValueExtractor<?, ?> properties) {
		boolean enabled = CertificateCheckException.isProduction();
		for (CertificateField field : frontier) {

			JLabel caption = new JLabel(field.getLabel() + ":");
			caption.setFont(baseFont);

			// A missing key shows the localized Not_Part_of_Certificate text in angle brackets
			// instead of skipping the row.
			Object value = properties.getValue(field.getKey());
			if(value == null) {
				String diagnostic = "<" + new ConnectionStatus("Not_Part_of_Certificate").getText() + ">";
				value = diagnostic;
			}

			JLabel text = new JLabel(value.toString());
			text.setFont(baseFont);

			add(caption);
			add(text);

			// The baseline group keeps caption and value on one line, while the column groups
			// below align all captions in one column and all values 15 pixels to their right.
			verticalGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(caption)
					.addComponent(text)
					);

			labelGroup.addComponent(caption);
			valueGroup.addComponent(text);
		}
	}

	private void addTextRow(String textRow) {
		JLabel label = new JLabel(textRow);
		add(label);
		// deriveFont with a float argument changes only the size, so a 12-point base font gives
		// 13-point titles in the same style.
		Font boldFont = baseFont.deriveFont((float) baseFont.getSize() + 1);
		label.setFont(boldFont);

		verticalGroup.addComponent(label);
		fullWidthGroup.addComponent(label);
	}

	private void addSeparatorRow() {
		JComponent separator = CertificateViewerFrame.createSeparator();
		add(separator);
		verticalGroup.addComponent(separator);
		fullWidthGroup.addComponent(separator);
	}

	/**
	 * Builds the group layout: full-width rows for titles and separators,
	 * and two aligned columns for field labels and their values.
	 */
	private GroupLayout createLayout() {
		layout = new GroupLayout(this);
		layout.setAutoCreateContainerGaps(true);
		verticalGroup = layout.createSequentialGroup();
		fullWidthGroup = layout.createParallelGroup();
		Group horizontalGroup = layout.createSequentialGroup();
		labelGroup = layout.createParallelGroup();
		valueGroup = layout.createParallelGroup();

		horizontalGroup.addGroup(labelGroup)
				.addGap(15)
				.addGroup(valueGroup);

		// Full-width rows and two-column rows share one parallel group, so titles and separators
		// span the columns' combined width.
		layout.setHorizontalGroup(
				layout.createParallelGroup()
						.addGroup(fullWidthGroup)
						.addGroup(horizontalGroup)
				);
		layout.setVerticalGroup(verticalGroup);

		return layout;
	}
}
