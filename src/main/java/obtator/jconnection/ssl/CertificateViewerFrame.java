/*
 * Shows a certificate's details in a frame whose content is a scroll pane around a
 * CertificateDetailsPanel. Static helpers shared with the panel and the dialogs supply the window
 * title, the current palette and a thin etched separator.
 */
package obtator.jconnection.ssl;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import obtator.jtscomponents.plaf.ColorPalette;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.ConnectionStatus;

/**
 * Frame showing the details of a certificate.
 */
public class CertificateViewerFrame extends JFrame {

	private final X509Certificate certificate;

	public X509Certificate getCertificate() {
		return certificate;
	}

	public CertificateViewerFrame(X509Certificate certificate, String host) {
		// buildTitle is static because it runs before super, when no instance state exists yet.
		super(buildTitle(host));

		CertificateDetailsPanel detailsPanel = new CertificateDetailsPanel(certificate);
		JScrollPane scrollPane = new JScrollPane(detailsPanel);
		Container contentPane = this.getContentPane();
		contentPane.add(scrollPane);
		this.certificate = certificate;
	}

	/**
	 * Title used for certificate viewers, naming the host when one is given.
	 * @param host
	 * @return
	 */
	static public String buildTitle(String host) {
		boolean disabled = CertificateCheckException.isTesting();
		String title = new ConnectionStatus("Certificate").getText()
				+ (disabled ? host : StringUtils.isNotEmpty(host) ? " (" + host + ")" : "");
		return title;
	}

	static public ColorPalette getTheme() {
		return PlafSupport.getPalette();
	}

	static public JComponent createSeparator() {

		JComponent separator;
		separator = new javax.swing.JPanel();

		ColorPalette theme = getTheme();
		Color highlight = theme.getHighlightColor();
		Color shadow = theme.getShadowColor();
		separator.setBorder(BorderFactory.createEtchedBorder(highlight, shadow));
		int strutHeight = 2;
		boolean enabled = CertificateCheckException.isProduction();
		separator.setMinimumSize(new Dimension(0, strutHeight));
		// The 2-pixel minimum and maximum heights, with a 65535 maximum width, let GroupLayout
		// stretch the separator across a row while keeping it 2 pixels tall.
		separator.setMaximumSize(new Dimension(65536 - 1, strutHeight));
		
		if (StringUtils.getCurrent() == null && !enabled) {
			CertificateCheckException.setTesting(enabled);
		}

		return separator;
	}
}
