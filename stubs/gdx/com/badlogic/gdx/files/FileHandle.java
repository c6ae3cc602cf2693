// Stand-in for libGDX's FileHandle (the fork's files): an internal file, read from the app's Android assets.
package com.badlogic.gdx.files;

import android.content.res.AssetManager;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

public class FileHandle {
	private final AssetManager assets;
	private final String path;

	public FileHandle(AssetManager assets, String path) {
		this.assets = assets;
		this.path = path;
	}

	/** The asset path, with '/' separators. */
	public String path() {
		return path;
	}

	public FileHandle parent() {
		int slash = path.lastIndexOf('/');
		return new FileHandle(assets, slash < 0 ? "" : path.substring(0, slash));
	}

	public FileHandle child(String name) {
		return new FileHandle(assets, path.isEmpty() ? name : path + "/" + name);
	}

	/** Opens the asset; the caller closes the stream. */
	public InputStream read() {
		try {
			return assets.open(path);
		} catch (IOException e) {
			throw new GdxRuntimeException("Cannot read asset " + path, e);
		}
	}
}
