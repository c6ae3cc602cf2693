/*
 * Runs only the inherited config setup step and returns null, so callers get no value, only
 * success or an exception.
 */
package tv.privara.frontstagesdk.requests;

/** 
 * Get config for trial
 */
public final class GetTrialStartupCommand extends ConfigCommand<Void> {

    public GetTrialStartupCommand() {
        super("TrialStartupCommand");
    }

    @Override
    public Void execute() throws Exception {
        setupConfig();
        return null;
    }
}
