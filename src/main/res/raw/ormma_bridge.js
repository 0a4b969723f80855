// Placeholder for the ad SDK script ormma_bridge.
