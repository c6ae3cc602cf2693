package tv.privara.frontstagesdk.controller.notify;

/**
 * Kind of a push notification. A push names its kind in the "type" extra by one of these names,
 * compared ignoring case (see NotificationEventFactory).
 */
public enum NotificationType {
	Remind,
	News,
	UserChanges,
	ChannelSubscription,
	VodSubscription
}
