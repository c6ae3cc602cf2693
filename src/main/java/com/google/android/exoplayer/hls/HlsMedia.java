/*
 * Immutable description of one media rendition: its index, a type code from the TYPE_ constants, a
 * name, URI, group and language, and default and auto-select flags, plus a compact text form.
 */
package com.google.android.exoplayer.hls;

/**
 * Represents a media rendition as declared in a HLS master file.
 */
public final class HlsMedia {

  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;
  public static final int TYPE_SUBTITLES = 2;
  public static final int TYPE_CLOSED_CAPTIONS = 3;

  public final int index;
  public final int type;
  public final String name;
  public final String uri;
  public final String group;
  public final String language;
  public final boolean autoSelect;
  public final boolean isDefault;

  /**
   * isDefault comes before autoSelect in the parameters, the reverse of the field order, so
   * callers must pass them in this order.
   */
  public HlsMedia(int index, int type, String name, String uri, String group, String language,
      boolean isDefault, boolean autoSelect) {
    this.index = index;
    this.type = type;
    this.name = name;
    this.uri = uri;
    this.group = group;
    this.language = language;
    this.autoSelect = autoSelect;
    this.isDefault = isDefault;
  }

  public final String typeAsString() {
    switch (type) {
      case TYPE_AUDIO:
        return "AUDIO";
      case TYPE_CLOSED_CAPTIONS:
        return "CLOSED_CAPTIONS";
      case TYPE_SUBTITLES:
        return "SUBTITLES";
      case TYPE_VIDEO:
        return "VIDEO";
      default:
        // Any code outside the four known types, TYPE_UNKNOWN included, prints as ???.
        return "???";
    }
  }

  @Override
  public String toString() {
    // The group value appears under the id: label.
    return "[HlsMedia](" + "t:" + typeAsString() + "|i:" + index + "|n:" + name + "|l:" + language
            + "|id:" + group + "|def? " + isDefault + "|auto? " + autoSelect + ')';
  }

}
