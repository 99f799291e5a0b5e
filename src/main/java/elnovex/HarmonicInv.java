/*
 * Starts the program by creating a Frame2 and making it visible.
 */
package elnovex;

public class HarmonicInv{

	public static void main(String[] args) {
		
		Frame2 frame = new Frame2();
		
		frame.setVisible(true);
	}
}
