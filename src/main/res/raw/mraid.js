// Placeholder for the ad SDK script mraid.
