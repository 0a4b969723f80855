// Placeholder for the ad SDK script ormma.
