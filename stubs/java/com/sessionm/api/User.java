// Stand-in for the SessionM rewards SDK: the user, signed out, with no achievements.
package com.sessionm.api;

public class User {
    public int getUnclaimedAchievementCount() {
        return 0;
    }
}
