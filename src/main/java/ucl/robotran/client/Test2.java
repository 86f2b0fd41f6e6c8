/*
 * Standalone Swing check: main shows a frame with a "Click me" button that opens a separate popup
 * frame, and the popup's "click here" button hides it again. Both buttons share one listener,
 * which chooses its action by the event's action command.
 */
package ucl.robotran.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Small manual test that shows and hides a popup frame from buttons.
 */
public class Test2 extends JPanel implements ActionListener
{
	/**
	 * Built once in the constructor and reused by each show and hide.
	 */
	JFrame thePopup;
	JButton popButton;
	
	private static final long serialVersionUID = 200701151027L;
	
	public static void main ( String args[] )
	{
		JFrame frame = new JFrame ( "Test2" );
		frame.getContentPane( ).add ( new Test2 ( ) );
		frame.pack( );
		frame.setVisible( true );
	}

	public Test2( )
	{
		JButton hereIsTheButton = new JButton( "Click me" );
		// Both buttons use this panel as their listener; each action command defaults to the
		// button's label.
		hereIsTheButton.addActionListener( this );
		add( hereIsTheButton );
		
		thePopup = new JFrame ( "popup" );
		JButton theButton = new JButton ( "click here" );
		theButton.addActionListener( this );
		thePopup.add ( theButton );
		// Packed but not shown; it appears only after "Click me" is pressed.
		thePopup.pack();				
	}
	
	public void actionPerformed ( ActionEvent ae )
	{
		System.out.println( "click" );
		System.out.println ( ae.getActionCommand() );
		// Dispatch depends on the exact label text, so renaming a button changes which branch
		// runs.
		if ( ae.getActionCommand ( ).equals ( "Click me" ) )
		{
			thePopup.setVisible ( true );
		}			
		else
		{
			if ( ae.getActionCommand ( ).equals ( "click here" ) )
			{
				System.out.println( "Success" );
				thePopup.setVisible( false );				
			}
			else
			{
				System.out.println( ae.getActionCommand ( ) );
				// Any other command ends the process with status 0.
				System.exit( 0 );
			}
		}
	}	
}
