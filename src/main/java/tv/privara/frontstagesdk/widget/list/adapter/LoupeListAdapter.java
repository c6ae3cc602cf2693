package tv.privara.frontstagesdk.widget.list.adapter;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Helper base class for loupe adapters whose items are never expandable
 */
public abstract class LoupeListAdapter extends ExpandableLoupeListAdapter {

	/**
	 * Final, so subclasses supply actors only through onActorCreate and onActorBind.
	 */
	@Override
	public final Actor getActor(int position, Actor recycled) {
		return handleActor(position, recycled, false);
	}

	@Override
	public final Actor getLoupeActor(int position, Actor recycled) {
		return handleActor(position, recycled, true);
	}
	
	private Actor handleActor(int position, Actor recycled, boolean loupe) {
		// Created only when nothing is recycled, but bound every time. Data that depends on the
		// position therefore belongs in onActorBind.
		if (recycled == null) {
			recycled = onActorCreate(position, loupe);
		}
		onActorBind(position, recycled, loupe);
		return recycled;
	}

	/**
	 * This method should create actor and do initialization after it.
	 * 
	 * @param position - target position in the list
	 * @param loupe - true if loupe should be returned.
	 * @return Actor.
	 */
	public abstract Actor onActorCreate(int position, boolean loupe);


	/**
	 * This method should bind data from dataset to actor instance.
	 * 
	 * @param position - target position in the list
	 * @param actor - instance of Actor.
	 * @param loupe - true if loupe should be returned.
	 */
	public abstract void onActorBind(int position, Actor actor, boolean loupe);

	@Override
	public Actor getExpandedActor(int position, Actor recycled) {
		// Null means items of this adapter never expand.
		return null;
	}

	@Override
	public boolean isExpandable(int position) {
		return false;
	}
}
