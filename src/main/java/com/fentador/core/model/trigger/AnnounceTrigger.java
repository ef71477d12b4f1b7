/*
 * Trigger that builds a single AnnounceEvent with the stored text, runs it on the world straight
 * away and returns it in a list. getInfo gives a short preview of that text.
 */
package com.fentador.core.model.trigger;

import com.fentador.core.model.World;
import com.fentador.core.model.event.AnnounceEvent;
import com.fentador.core.model.event.EventList;

@SuppressWarnings("serial")
public class AnnounceTrigger extends Trigger {

	private String text;

	@Override
	protected EventList createEvents(World world) {
		// create single event
		EventList events = new EventList();
		AnnounceEvent event = new AnnounceEvent();
		event.setText(text);
		events.add(event);
		// and execute it
		event.execute(world);
		return events;
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return "label.Announcement[i18n]：公告";
	}

	public String getInfo() {
		String text = getText();
		int maxLength = 25;
		// The preview is capped at 25 characters, so a 40-character text shows its first 25, while
		// a shorter text is shown whole.
		return text.substring(0, (text.length()>maxLength ? maxLength : text.length()));
	}

}
