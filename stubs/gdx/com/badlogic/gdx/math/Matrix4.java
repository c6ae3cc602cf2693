// Stand-in for libGDX's Matrix4 (the fork's math) in pure Java; the stock class needs natives.
package com.badlogic.gdx.math;

/**
 * A 4x4 matrix in column-major order (val[col * 4 + row]), as OpenGL takes it.
 */
public class Matrix4 {
	public final float[] val = new float[16];

	/** The identity. */
	public Matrix4() {
		idt();
	}

	public Matrix4 idt() {
		for (int i = 0; i < 16; i++)
			val[i] = i % 5 == 0 ? 1 : 0;
		return this;
	}

	public Matrix4 set(Matrix4 matrix) {
		System.arraycopy(matrix.val, 0, val, 0, 16);
		return this;
	}

	/** An orthographic projection of the rectangle (x, y, width, height) onto -1..1 (near 0, far 1). */
	public Matrix4 setToOrtho2D(float x, float y, float width, float height) {
		idt();
		val[0] = 2 / width;
		val[5] = 2 / height;
		val[10] = -2;
		val[12] = -(2 * x + width) / width;
		val[13] = -(2 * y + height) / height;
		val[14] = -1;
		return this;
	}
}
