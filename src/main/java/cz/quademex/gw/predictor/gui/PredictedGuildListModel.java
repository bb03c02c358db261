/*
 * Holds the guilds shown by a Swing list and tells every registered listener when the whole list
 * is replaced.
 */
package cz.quademex.gw.predictor.gui;

import cz.quademex.gw.predictor.Guild;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PredictedGuildListModel implements ListModel{

	private List<Guild> guildList = new ArrayList<Guild>(0);
	/**
	 * A set, so registering the same listener twice stores it once.
	 */
	private HashSet<ListDataListener> listeners = new HashSet<ListDataListener>();
	public void setGuildList(List<Guild> guildList){
		// The given list is kept, not copied.
		this.guildList = guildList;
		for(ListDataListener listener : listeners){
			// One event spans every index, and an empty list gives the range 0 to -1.
			listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, this.guildList.size() - 1));
		}
	}

	@Override
	public int getSize() {
		return guildList.size();
	}

	@Override
	public Object getElementAt(int index) {
		return this.guildList.get(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

}
