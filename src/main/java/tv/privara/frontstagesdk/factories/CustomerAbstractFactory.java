/*
 * Holds three optional classes supplied by the host app and uses reflection to build the screen
 * factory, the screen configurator factory and the splash screen from them. When a class is null,
 * the SDK's base type is created instead. Reflection needs an accessible no-argument constructor
 * on each supplied class.
 */
package tv.privara.frontstagesdk.factories;

import tv.privara.frontstagesdk.authorization.SplashScreen;

public class CustomerAbstractFactory {
    private Class<? extends GLBaseScreenFactory> mScreenFactoryClazz;
    private Class<? extends GLBaseScreenConfiguratorFactory> mScreenConfiguratorFactoryClazz;
    private Class<? extends SplashScreen> mSplashScreenClazz;

    public CustomerAbstractFactory(Class<? extends GLBaseScreenFactory> screenFactoryClazz,
            Class<? extends GLBaseScreenConfiguratorFactory> screenConfiguratorFactoryClazz,
            Class<? extends SplashScreen> splashScreenClazz) {
        this.mScreenFactoryClazz = screenFactoryClazz;
        this.mScreenConfiguratorFactoryClazz = screenConfiguratorFactoryClazz;
        this.mSplashScreenClazz = splashScreenClazz;
    }

    public GLBaseScreenFactory getScreenFactory() throws IllegalAccessException, InstantiationException {
        if (mScreenFactoryClazz == null) {
            return new GLBaseScreenFactory();
        } else {
            // Instantiation failures propagate to the caller as the declared exceptions, unlike
            // the splash path, which swallows them.
            return mScreenFactoryClazz.newInstance();
        }
    }

    public GLBaseScreenConfiguratorFactory getScreenConfiguratorFactory() throws IllegalAccessException, InstantiationException {
        if (this.mScreenConfiguratorFactoryClazz == null) {
            return new GLBaseScreenConfiguratorFactory();
        } else {
            return mScreenConfiguratorFactoryClazz.newInstance();
        }
    }

    public SplashScreenFactory getSplashScreenFactory() {
        // Each call returns a new anonymous factory, and each getSplashScreen call creates a new
        // splash instance.
        return new SplashScreenFactory() {
            @Override
            public SplashScreen getSplashScreen() {
                if(CustomerAbstractFactory.this.mSplashScreenClazz != null) {
                    // Any reflection failure is printed and the code falls through to the base
                    // SplashScreen, so those errors never reach the caller.
                    try {
                        return CustomerAbstractFactory.this.mSplashScreenClazz.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return new SplashScreen();
            }
        };
    }

}
