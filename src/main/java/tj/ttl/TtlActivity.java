/*
 * Launches the app's activity and, after the base setup, registers TtlScreenFactory for screens
 * and TtlSplashScreen as splash screen.
 */
package tj.ttl;

import android.os.Bundle;

import tv.privara.frontstagesdk.SnowflakeActivity;

/**
 * This class implement the activity of application.
 */
public class TtlActivity extends SnowflakeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustomerAbstractFactoryParams(TtlScreenFactory.class, null, TtlSplashScreen.class);
	}
}
