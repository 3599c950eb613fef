/*
 * Boost countdown timer: activate sets the flag and 15 seconds, update subtracts frame time,
 * resetBoost clears both immediately.
 */
package com.selbeno;

public class BoostActive {
    private static final int BOOST_DURATION = 15;
    private boolean isActive = false;
    private float timeToDeactivate = 0;

    // Activate a boost
    public void activate() {
        isActive = true;
        timeToDeactivate = BOOST_DURATION;
    }

    // Update the times to deactivation
    public void update(float deltaTime) {

        timeToDeactivate -= deltaTime;
        // Strict comparison, so exactly zero remaining still counts as active.
        if (timeToDeactivate < 0)
            isActive = false;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void resetBoost() {
        this.isActive = false;
        this.timeToDeactivate = 0;
    }

}
