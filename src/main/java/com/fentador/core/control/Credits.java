package com.fentador.core.control;

public final class Credits {

	private static String COPYRIGHT = "Copyright © 2010 by Example Studio";
	private static String COPYRIGHT_URL = "http://www.studio.example";
	
	// Each entry: title, name, optional link (null if none).
	private static String[][] CREDITS = {{"Owner and Developer", "Example Studio", "http://www.studio.example"},
										 {"Design and Programming", "Alex Doe", "lead@studio.example"},
										 {"Graphics and Art", "Sam \"Artist\" Roe", "artist@mail.example"},
										 {"Graphics and Art", "Lee Park", "http://blog.lee.example"},
										 {"Avatar Graphics", "Kim Avery", "http://kimavery.example"},
										 {"Map Graphics", "Jordan Hale", "http://maps.example"},
										 {"Logo Graphics", "Casey Moor", "http://www.logo.example"},
										 {"Modding and Music", "Taylor Reed", null},
										 {"Music", "Morgan Lind", "http://www.music.example"},
										 {"Modding", "Drew Ellis", null},
										 {"Modding", "Riley Stone", null},
										 {"Writing", "Jamie Frost", null},
										 {"Publisher (Spanish)", "Sample Publisher, http://www.publisher.example", "http://www.publisher.example"},
										 {"Soporte en español", "soporte@publisher.example", "soporte@publisher.example"},
										 {"Support in Spanish", "soporte@publisher.example", "soporte@publisher.example"},
										 {"Translation (ZH)", "Pat Chen", "http://www.translator-zh.example"},
									     {"Translation (ZH)", "Example Localization Group", null},
									     {"Translation (JA)", "Ken Sato", "http://www.translator-ja.example"},
									     {"Translation (JA)", "Yuki Mori", null},
									     {"Translation (PL)", "Adam Nowak", null},
									     {"Translation (IT)", "Luca Bianchi", null},
									     {"Translation (IT)", "Marco (+tester2)", null},
									     {"Translation (ES)", "Sample Publisher, http://www.publisher.example", "http://www.publisher.example"},
									     {"Translation (DE)", "Max (maxmax1234)", null},
									     {"Translation (FR)", "Louis Martin", null},
									     {"Translation (NL)", "Joost de Vries", null},
									     {"Translation (HR)", "Ivan Horvat", null},
									     {"Translation (PT)", "\"tester3\"", null},
									     {"Mathematics", "Bruno Costa Lima", null},
									     {"Testing", "Tomasz", null},
									     {"Testing", "Felix Gruber, Austria (Europe)", "http://www.tester.example"},
									     {"Testing", "Dana Cole", "http://www.dana.example"},
									     {"Testing", "Riley Stone (rstone)", null},
									     {"Testing", "tester4", null},
									     {"Testing", "Taylor Reed", null},
									     {"Testing", "Glen Hart (Broadsword)", null},
									     {"Testing", "Drew ********** (tester2)", null},
									     {"Testing", "Noah Webb", null},
									     {"Testing", "Robin Vale (rvale)", null},
									     {"Testing", "Max (maxmax1234)", null},
									     {"Testing", "tester5", null},
									     {"Testing", "Evan Cross (ecross)",  "http://ecross.example"},
									     {"Herd Control", "Taylor Reed", null},
									     {"Herd Control", "\"Moderator\" (Retired)", null},
									     {"Godfather", "Peter Frei", "http://www.godfather1.example"},
									     {"Godfather", "\"Goose\"", "http://www.godfather2.example"},
									    };
	
	/**
	 * Uses the same three-column layout as CREDITS: title, name, link. Every row here has a link.
	 */
	private static String[][] TOOLS = {{"Programming Language", "Java", "http://www.java.com"},
									   {"Development Environment", "Eclipse", "http://www.eclipse.org"},									
									   {"Audio Editing", "Audacity", "http://audacity.sourceforge.net"},
									   {"Audio System", "JLayer by JavaZOOM", "http://www.javazoom.net"},
									   {"Server System", "Debian (Linux)", "http://www.debian.org"},
									   {"Database System", "MySQL", "http://www.mysql.org"},
									   {"Server Side", "Simple", "http://simpleweb.sourceforge.net"},
									   {"Transaction Manager", "Bitronix", "http://docs.codehaus.org/display/BTM/Home"},
									   {"Database Manager", "Liquibase", "http://www.liquibase.org"},
									   {"Logging", "SLF4J", "http://www.slf4j.org/"},
									   {"Client GUI", "Java Swing", "http://download.oracle.com/javase/tutorial/uiswing"},
									   {"Client GUI", "JGoodies Forms", "http://www.jgoodies.com/freeware/forms"},
	};
	
	private Credits() {
	}
	
	public static String getCopyright() {
		return getCopyright(false, false);
	}
	
	/**
	 * The non-short-circuit & gives the same result as && for two booleans. Markup appears only
	 * when both flags are true. getCopyright(true, false) returns the same plain "text, url"
	 * string as getCopyright().
	 */
	public static String getCopyright(boolean html, boolean link) {
		if (html & link) {
			return COPYRIGHT + ", " + "<a href=\"" + COPYRIGHT_URL + "\">" + COPYRIGHT_URL + "</a>";
		} else {
			return COPYRIGHT + ", " + COPYRIGHT_URL;
		}
	}
	
	public static String getCredits() {
		return getCredits(false, false);
	}

	public static String getCredits(boolean html, boolean link) {
		return list(CREDITS, html, link);
	}

	public static String getTools() {
		return getTools(false, false);
	}

	public static String getTools(boolean html, boolean link) {
		return list(TOOLS, html, link);
	}
	
	/**
	 * Expects every row to have at least three entries, because HTML mode with links reads index
	 * 2. Row order is kept exactly as it is in the table.
	 */
	private static String list(String[][] credits, boolean html, boolean link) {
		StringBuilder builder = new StringBuilder();
		if (html) {
			String title = "";
			for (int i=0; i<credits.length; i++) {
				// A heading is written only when the title differs from the previous row's title,
				// so grouping depends on rows with the same title being next to each other. The
				// consecutive "Testing" rows get one heading, while a title that comes back after
				// a different title gets a second heading. The first row always gets one, since
				// the tracker starts as "".
				if (!credits[i][0].equals(title)) {
					title = credits[i][0];
					builder.append("<b>");
					builder.append(title);
					builder.append("</b>");
					builder.append("<br>");
				}
				// Each entry is indented with three non-breaking spaces and a dash, and the <br>
				// after it ends the entry's line.
				builder.append("&nbsp;&nbsp;&nbsp; - ");
				builder.append(credits[i][1]);
				// A null link is skipped, so that entry shows only its name. When the link flag is
				// false, links are left out even in HTML mode.
				if (link && (credits[i][2] != null)) {
					String url;
					if (credits[i][2].contains("@")) {
						url = "mailto:" + credits[i][2];
					} else {
						url = credits[i][2];
					}
					builder.append(", ");
					builder.append("<a href=\"" + url + "\">");
					builder.append(credits[i][2]);
					builder.append("</a>");
				}
				builder.append("<br>");
			}
		} else {
			// Plain mode writes one "title - name" line per row, repeats the title on every row,
			// and never includes links whatever the link flag says. A row {"Music", "X", url}
			// becomes "Music - X\n".
			for (int i=0; i<credits.length; i++) {
				builder.append(credits[i][0]);
				builder.append(" - ");
				builder.append(credits[i][1]);
				builder.append('\n');
			}
		}	
		return builder.toString();
	}
	
}
