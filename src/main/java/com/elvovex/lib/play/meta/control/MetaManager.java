package com.elvovex.lib.play.meta.control;

import com.elvovex.lib.comm.news.control.NewsControl;
import com.elvovex.lib.comm.news.control.NewsManager;
import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.role.user.control.UserManager;

/**
 * Client side manager of the meta game with its news and wall, acting for the user signed in at
 * the user manager.
 */
public class MetaManager {

	private MetaControl control;
	private UserManager userManager;
	/**
	 * Kept for telling the user where to look while the server is offline.
	 */
	private String offlineUrl;
	private NewsManager newsManager;
	private WallControl wallControl;

	/**
	 * @param offlineUrl  where to read about the server while it is offline
	 */
	public MetaManager(MetaControl control, UserManager userManager, String offlineUrl, NewsControl newsControl, WallControl wallControl) {
		this.control = control;
		this.userManager = userManager;
		this.offlineUrl = offlineUrl;
		// The news manager is built here around the same user manager, so news acts for the
		// signed-in user. The wall control is kept as given.
		this.newsManager = new NewsManager(newsControl, userManager);
		this.wallControl = wallControl;
	}

	/** The news of the meta game. */
	public NewsManager getNewsManager() {
		return newsManager;
	}
}
