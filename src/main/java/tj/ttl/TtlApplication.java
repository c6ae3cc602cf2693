package tj.ttl;

import tv.privara.frontstagesdk.TheApplication;

/**
 * This class represents an application object in system
 */
public class TtlApplication extends TheApplication {
}
