// Stand-in for libGDX's Image (the fork's scene2d actors): draws a texture region over the actor's bounds.
package com.badlogic.gdx.scenes.scene2d.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Image extends Actor {
	public TextureRegion region;

	public Image(String name) {
		super(name);
	}

	/** Tinted by the actor's color, faded by parentAlpha, scaled and rotated about the origin. */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (region == null || region.getTexture() == null)
			return;
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (scaleX == 1 && scaleY == 1 && rotation == 0)
			batch.draw(region, x, y, width, height);
		else
			batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
	}
}
