/*
 * Builds and refreshes the square button shown next to a program. The icon, tint and click action
 * depend on whether the program is previous, current or next, and on whether PvrChecker allows the
 * matching recording type. makeButton creates a fresh button and discards it when updateButton
 * finds nothing allowed. Previous and current programs get play buttons that ask the watching
 * controller to play the program. Upcoming programs get a record toggle whose look reflects
 * whether PvrCache already holds an order; RecordHelper flips that order on click and the result
 * repaints the button. Every path ends in setupButton, which sets the image, copies the tint into
 * the button color and installs the listener.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.PvrChecker;
import tv.privara.frontstagesdk.util.RecordHelper;

/**
 * An ImageButton fixed at PVR_ICON_SIZE on both sides.
 */
public class PvrButton extends ImageButton {

	/** Size of PVR buttons. We expect these buttons to be square */
	public static final int PVR_ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.program_pvr_icon_size);

	/**
	 * Creates PVR button for program instance.
	 * Button view depend on what PVR actions can be applied to this program instance.
	 *
	 * @param glListener
	 * @param channel program channel
	 * @param program particular program
	 * @return ready button or null if no PVR available
	 */
	public static PvrButton makeButton(final GLListener glListener, ChannelModel channel, final ProgramModel program) {
		// The button is created before any check, so it is simply dropped when updateButton
		// returns false.
		PvrButton button = new PvrButton(null);
		if (updateButton(button, glListener, channel, program)) {
			return button;
		}
		return null;
	}

	/**
	 * See {@link #makeButton(GLListener, ChannelModel, ProgramModel)}
	 * @param button to be updated button
	 * @return true if button was updated, false otherwise
	 */
	public static boolean updateButton(PvrButton button, final GLListener glListener, ChannelModel channel, final ProgramModel program) {
		// A null program, any type outside these three, or a type whose PVR kind is disabled
		// returns false and leaves the button unchanged. For example, a TYPE_NOW program on a
		// channel without SO gives false.
		if (program != null) {
			switch (program.getType()) {
				case ProgramModel.TYPE_PREV:
					// Each program type maps to one PvrType: PREV to LXDTV, NOW to SO, NEXT to
					// PVR.
					if (PvrChecker.isPvrEnabled(channel, program, PvrChecker.PvrType.LXDTV)) {
						setupLXDTVButton(button, glListener, program);
						return true;
					}
					break;
				case ProgramModel.TYPE_NOW:
					if (PvrChecker.isPvrEnabled(channel, program, PvrChecker.PvrType.SO)) {
						setupSoButton(button, glListener, program);
						return true;
					}
					break;
				case ProgramModel.TYPE_NEXT:
					if (PvrChecker.isPvrEnabled(channel, program, PvrChecker.PvrType.PVR)) {
						setupRecButton(button, glListener, program);
						return true;
					}
					break;
			}
		}
		return false;
	}

	/**
	 * Both play setups install the same action, playProgram(program, true), and differ only in
	 * their icon.
	 */
	private static PvrButton setupLXDTVButton(PvrButton button, final GLListener glListener, final ProgramModel program) {
		return setupButton(button, R.drawable.prev_play_btn, R.color.pvr_buttons_tint_color, new Actor.ActorClickListener() {
			@Override
			public void onActorClicked(Actor v) {
				glListener.getWatchingController().playProgram(program, true);
			}
		});
	}

	private static PvrButton setupSoButton(PvrButton button, final GLListener glListener, final ProgramModel program) {
		return setupButton(button, R.drawable.so_btn, R.color.pvr_buttons_tint_color, new Actor.ActorClickListener() {
			@Override
			public void onActorClicked(Actor v) {
				glListener.getWatchingController().playProgram(program, true);
			}
		});
	}

	private static PvrButton setupRecButton(PvrButton button, final GLListener glListener, final ProgramModel program) {
		// The order lookup happens once at setup time and decides only the initial icon and tint;
		// a null order means the program is not yet scheduled.
		PvrOrderModel pvrOrderModel = PvrCache.getInstance().getPvrOrder(program);
		return setupButton(button,
				(pvrOrderModel == null) ? R.drawable.rec_btn : R.drawable.ady_res_btn,
				(pvrOrderModel == null) ? R.color.pvr_buttons_tint_color : R.color.pvr_recording_button_tint_color,
				new Actor.ActorClickListener() {
					@Override
					public void onActorClicked(final Actor v) {
						// The recording state is toggled asynchronously and the button is
						// repainted from the reported result, not from the state seen at setup.
						RecordHelper.switchRecording(glListener, program, new RecordHelper.RecordingListener() {
							@Override
							public void onResult(RecordHelper.RecordResult result) {
								// Repaints the actor that received the click, cast to PvrButton,
								// rather than the button captured at setup.
								PvrButton button = (PvrButton) v;
								// Results other than RECORDING and CANCELED leave the icon and
								// tint as they were.
								if (result == RecordHelper.RecordResult.RECORDING) {
									button.setImageResource(R.drawable.ady_res_btn);
									MiscHelper.setColorFrom(button.color, R.color.pvr_recording_button_tint_color);
								} else if (result == RecordHelper.RecordResult.CANCELED) {
									button.setImageResource(R.drawable.rec_btn);
									MiscHelper.setColorFrom(button.color, R.color.pvr_buttons_tint_color);
								}
							}
						});
					}
				});
	}

	/**
	 * The tint is written into the existing color object in place. The returned button is the same
	 * instance passed in, and updateButton ignores it.
	 */
	private static PvrButton setupButton(PvrButton button, int iconResId, int colorResId, Actor.ActorClickListener actorClickListener) {
		button.setImageResource(iconResId);
		MiscHelper.setColorFrom(button.color, colorResId);
		button.setActorClickListener(actorClickListener);
		return button;
	}

	public PvrButton(String name) {
		super(name);
		setDesiredSize(PVR_ICON_SIZE, PVR_ICON_SIZE);
	}
	
}
