// Stand-in for the SessionM rewards SDK: an achievement (none are ever earned here).
package com.sessionm.api;

public class AchievementData {
}
