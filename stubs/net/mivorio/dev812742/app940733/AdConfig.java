package net.mivorio.dev812742.app940733;

/**
 * Stand-in for the ad network's configuration: the placements an ad slot can ask for.
 */
public class AdConfig {
    public enum AdPlacement {
        CONTENT
    }
}
