package tv.privara.frontstagesdk.authorization;

import tv.privara.frontstagesdk.GLListener;

/**
 * Action behind a login screen's extra button (forgot password, registration, message), kept in
 * the login screen's configurator and run on click.
 */
public abstract class BaseLoginClickListener {

	public abstract void onClick(GLListener glListener);
}
