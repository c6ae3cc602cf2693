package tj.ttl;

import tv.privara.frontstagesdk.factories.GLBaseScreenFactory;

/**
 * This class implement screen factory of application
 * @see GLBaseScreenFactory
 */
public class TtlScreenFactory extends GLBaseScreenFactory {
}
