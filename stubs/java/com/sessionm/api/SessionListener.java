// Stand-in for the SessionM rewards SDK: the listener of session events (none are sent here).
package com.sessionm.api;

public interface SessionListener {
    void onSessionStateChanged(SessionM sessionM, SessionM.State state);

    void onSessionFailed(SessionM sessionM, int code);

    void onUserUpdated(SessionM sessionM, User user);

    void onUnclaimedAchievement(SessionM sessionM, AchievementData achievementData);
}
