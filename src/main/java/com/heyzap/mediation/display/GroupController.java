package com.heyzap.mediation.display;

/**
 * Handed to a cached ad on show; the ads shown here ask nothing of it.
 */
public final class GroupController {
}
