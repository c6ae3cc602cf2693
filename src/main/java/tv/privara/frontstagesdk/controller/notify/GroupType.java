package tv.privara.frontstagesdk.controller.notify;

/**
 * Group of a notification. The ordinal is the shade notification id and pending intent request
 * code, so one shade entry stands for each group.
 */
public enum GroupType {
	Reminders,
	News,
	Other
}
