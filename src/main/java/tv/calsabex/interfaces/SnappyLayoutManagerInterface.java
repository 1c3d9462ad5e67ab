/*
 * Contract for choosing a target position from fling velocity and reporting a fixed scroll
 * position.
 */
package tv.calsabex.interfaces;

public interface SnappyLayoutManagerInterface {

    int getPositionForVelocity(int velocityX, int velocityY);

    int getFixScrollPos();
}
