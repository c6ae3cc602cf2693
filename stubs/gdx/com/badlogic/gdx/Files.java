// Stand-in for libGDX's Files (the fork's core): internal files are the app's Android assets.
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

public interface Files {
	FileHandle internal(String path);
}
