/*
 * Runnable demo: a frame with a large red label, plus a popup panel with a message and an ok
 * button that hides the popup.
 */
package ucl.robotran.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;

public class PopupEx extends JFrame {

	private static final long serialVersionUID = 200801151028L;

	private Popup pop;
	private JLabel lab = new JLabel("text");

	public static void main(String[] args) {
		new PopupEx();
	}

	public PopupEx() {

		lab.setBackground(Color.red);
		lab.setOpaque(true);
		lab.setFont(new Font("Curier", Font.PLAIN, 200));

		add(lab);

		pack();

		// Created after pack() so getWidth() is the packed width; the popup goes at screen x 10
		// and y half that width, e.g. a 600-wide frame gives y 300.
		pop = new Poppy(this, new JPanel(),10, this.getWidth() / 2);
		pop.show();

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);

	}

	public class Poppy extends Popup implements ActionListener {

		private JPanel pan;
		private JLabel mess = new JLabel("I love Java!");
		private JButton okButton = new JButton("ok");

		/**
		 * The given panel becomes the popup's content and is filled here.
		 */
		public Poppy(Component owner, JPanel pan, int x, int y) {
			super(owner, pan, x, y);
			this.pan = pan;
			this.pan.setBackground(Color.yellow);
			mess.setFont(new Font("Curier", Font.PLAIN, 20));
			this.pan.add(mess);
			this.pan.add(okButton);
			okButton.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			hide();
		}

	}
}
