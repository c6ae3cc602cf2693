/*
 * Gives integer distances along one axis between two actors' centres, or between an actor's centre
 * and a point. The signed variants return the first centre minus the second, so a positive X
 * result means the first lies further right. The abs variants wrap the signed ones in Math.abs.
 */
package com.badlogic.gdx.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class SceneUtils {

    /**
     * Each centre is truncated before subtracting. Centres 10.7 and 3.2 give 10 - 3 = 7.
     */
    public static int distanceXActors(Actor a1, Actor a2) {
        return (int) a1.getCenterX() - (int) a2.getCenterX();
    }

    public static int absDistanceXActors(Actor a1, Actor a2) {
        return Math.abs(distanceXActors(a1, a2));
    }

    /**
     * The float difference is rounded instead of truncated, so a centre of 10.7 against point x
     * 3.2 gives round(7.5) = 8, not 7.
     */
    public static int distanceXActorToPoint(Actor actor, Vector2 point) {
        return Math.round(actor.getCenterX() - point.x);
    }

    public static int absDistanceXActorToPoint(Actor actor, Vector2 point) {
        return Math.abs(distanceXActorToPoint(actor, point));
    }

    public static int distanceYActors(Actor a1, Actor a2) {
        return (int) a1.getCenterY() - (int) a2.getCenterY();
    }

    public static int absDistanceYActors(Actor a1, Actor a2) {
        return Math.abs(distanceYActors(a1, a2));
    }

    public static int distanceYActorToPoint(Actor actor, Vector2 point) {
        return Math.round(actor.getCenterY() - point.y);
    }

    public static int absDistanceYActorToPoint(Actor actor, Vector2 point) {
        return Math.abs(distanceYActorToPoint(actor, point));
    }

}
