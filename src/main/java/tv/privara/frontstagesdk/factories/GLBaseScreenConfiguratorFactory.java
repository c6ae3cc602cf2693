/*
 * Default configurator factory that creates a new configurator for the settings, help, account and
 * program-method screens on every call. CustomerAbstractFactory instantiates this class or a host
 * subclass, which can override single methods to replace one configurator.
 */
package tv.privara.frontstagesdk.factories;

import tv.privara.frontstagesdk.account.AccountScreenConfigurator;
import tv.privara.frontstagesdk.help.HelpScreenConfigurator;
import tv.privara.frontstagesdk.help.SettingsScreenConfigurator;
import tv.privara.frontstagesdk.program.methods.ProgramMethodScreenConfigurator;

public class GLBaseScreenConfiguratorFactory {
    public SettingsScreenConfigurator getSettingsConfigurator() {
        return new SettingsScreenConfigurator();
    }
    public HelpScreenConfigurator getHelpConfigurator() {
        return new HelpScreenConfigurator();
    }
    public AccountScreenConfigurator getAccountScreenConfigurator() {return new AccountScreenConfigurator();}
    public ProgramMethodScreenConfigurator getProgramMethodsScreenConfigurator() {
        return new ProgramMethodScreenConfigurator();
    }
}
