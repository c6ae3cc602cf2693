package tv.privara.frontstagesdk.widget.input;

import tv.privara.frontstagesdk.widget.input.edittext.Inputable;

/**
 * A way of entering text into one Inputable.
 */
public interface InputMethod {

    Inputable getInputable();
}
