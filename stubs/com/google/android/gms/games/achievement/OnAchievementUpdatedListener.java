// Stand-in for Google Play services (games and sign-in), which no registry serves and which is a
// sign-in service: it signs in whenever the Play services package is installed on the device.
package com.google.android.gms.games.achievement;

public interface OnAchievementUpdatedListener {
    void onAchievementUpdated(int statusCode, String achievementId);
}
