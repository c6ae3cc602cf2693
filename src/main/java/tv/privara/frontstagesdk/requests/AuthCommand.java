/*
 * Base for authentication commands: it holds the credentials and runs child requests through the
 * inherited exec to load state needed after login. The loaded state covers BSA properties, the
 * household user, the service groups and recommendations. Failures while loading BSA properties or
 * recommendations are logged and swallowed. Failures while loading the household or services
 * propagate to the caller.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.util.Log;

public abstract class AuthCommand<T> extends ConfigCommand<T>
{
	private final Creds mCredentials;

	protected AuthCommand(final String name, Creds credentials)
	{
		super(name);
		mCredentials = credentials;
	}

	public Creds getCredentials()
	{
		return mCredentials;
	}

	protected void setupBsaProps() throws Exception
	{
		try
		{
			// Catching Throwable means this step never fails the caller, despite the throws
			// clause.
			TheApplication.getConfigManager().setBsaProps(exec(new GetBsaPropsRequest()));
		}
		catch (final Throwable t)
		{
			Log.w(Log.REQUEST, t);
		}
	}

	protected Household setupUser() throws Exception
	{
		final Household household = exec(new GetHouseholdRequest());
		// The household is stored as the current user before it is returned, so callers see it
		// already installed.
		TheApplication.getAuthManager().setUser(household);
		return household;
	}

	protected void setupServices() throws Exception
	{
		final List services = exec(new GetAllServicesRequest());

		// The service groups are set before updateCaches runs, so the refresh works on the newly
		// fetched list.
		Cache.getInstance().setServiceGroups(services);
		Cache.getInstance().updateCaches();
	}

	protected void setupRecommendations()
	{
		try
		{
			RecommendationsCache.getInstance().setValue(exec(new GetRecommendationsCommand()));
		}
		catch (Exception ex)
		{
			Log.e(Log.CONTROLLER, "Can't get recommendations: ", ex);
			// On any exception the recommendations cache is disabled and nothing is thrown, so
			// login continues without recommendations.
			RecommendationsCache.getInstance().setEnabled(false);
		}
	}
}
