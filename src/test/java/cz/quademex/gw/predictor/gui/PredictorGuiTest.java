package cz.quademex.gw.predictor.gui;

import static org.junit.Assert.assertEquals;

import cz.quademex.gw.predictor.PredictorTest;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import xth.XthSite;

/**
 * Needs a display (Xvfb in CI).
 */
public class PredictorGuiTest {

	private final List<Component> components = new ArrayList<Component>();

	/**
	 * With weights 1, 1 and 2 each guild scores its predicted rank plus its qualifier points rank
	 * plus twice its ladder rank, from the sample data: Storm Riders 0+2+2*2=6, Golden Lions
	 * 2+6+0=8, Iron Wolves 1+0+2*4=9, Azure Dawn 4+9+2*1=15, Night Owls 3+3+2*5=16, Crimson Tide
	 * 5+8+2*3=19, Silent Blades 7+1+2*8=24, Ember Guard 8+4+2*7=26; then Shadow Court 28 and
	 * Frost Keep, not on the ladder, 29.
	 */
	@Test
	public void predictListsTheEightGuildsRankedByTheWeights() throws Exception {
		final XthSite site = PredictorTest.startSite();
		PredictorTest.write("users.cfg", "bob@example.com wrongpass", "alice@example.com alicepass");
		PredictorTest.write("gvg.cfg");
		PredictorTest.write("1v1.cfg");
		final PredictorGui gui = new PredictorGui();
		collect(gui);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				find(JTextField.class, 0).setText("1");
				find(JTextField.class, 1).setText("1");
				find(JTextField.class, 2).setText("2");
				find(JButton.class, 0).doClick();
			}
		});
		final JList list = find(JList.class, 0);
		final List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			shown.add(list.getModel().getElementAt(i).toString());
		}
		// Predicting again replaces the list, and the selection stays the one row it was.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				list.setSelectedIndex(0);
				find(JButton.class, 0).doClick();
			}
		});
		final String selected = Arrays.toString(list.getSelectedIndices());
		gui.dispose();
		site.stop();

		assertEquals(Arrays.asList("Storm Riders [SR]", "Golden Lions [GL]", "Iron Wolves [IW]", "Azure Dawn [AD]",
				"Night Owls [NO]", "Crimson Tide [CT]", "Silent Blades [SB]", "Ember Guard [EG]"), shown);
		assertEquals("[0]", selected);
	}

	private void collect(final Container container) {
		for (final Component component : container.getComponents()) {
			components.add(component);
			if (component instanceof Container) {
				collect((Container) component);
			}
		}
	}

	private <T> T find(final Class<T> type, final int index) {
		final List<T> found = new ArrayList<T>();
		for (final Component component : components) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
		}
		return found.get(index);
	}
}
