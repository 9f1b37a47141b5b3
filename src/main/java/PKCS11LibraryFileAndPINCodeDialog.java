import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Diàleg modal que demana la llibreria PKCS#11 de la targeta (.so o .dll) i el seu PIN
 */
public class PKCS11LibraryFileAndPINCodeDialog extends JDialog
		implements ActionListener {

	private JTextField libraryFile = new JTextField(30);
	private JPasswordField pinCode = new JPasswordField(30);
	private JButton confirm = new JButton("Signar");
	private JButton cancel = new JButton("Cancel·lar");
	private boolean confirmed = false;

	public PKCS11LibraryFileAndPINCodeDialog() {
		setTitle("Targeta intel·ligent");
		setModal(true);
		JPanel panel = new JPanel(new GridLayout(3, 2));
		panel.add(new JLabel("Llibreria PKCS#11 (.so o .dll): "));
		panel.add(libraryFile);
		panel.add(new JLabel("PIN: "));
		panel.add(pinCode);
		confirm.addActionListener(this);
		panel.add(confirm);
		cancel.addActionListener(this);
		panel.add(cancel);
		add(panel);
		pack();
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent e) {
		confirmed = e.getSource() == confirm;
		setVisible(false);
	}

	/**
	 * Mostra el diàleg i espera la resposta de l'usuari.
	 * @return cert si l'usuari ha confirmat.
	 */
	public boolean run() {
		setVisible(true);
		return confirmed;
	}

	public String getLibraryFileName() {
		return libraryFile.getText();
	}

	public String getSmartCardPINCode() {
		return new String(pinCode.getPassword());
	}
}
