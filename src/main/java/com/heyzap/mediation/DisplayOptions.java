package com.heyzap.mediation;

/**
 * How the mediation asks an ad to be shown; the ads shown here take nothing from it.
 */
public final class DisplayOptions {
}
