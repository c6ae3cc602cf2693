// Stand-in for the Facebook SDK's ShareContent.
package com.facebook.share.model;

/** Something the share dialog can share. */
public abstract class ShareContent {
}
