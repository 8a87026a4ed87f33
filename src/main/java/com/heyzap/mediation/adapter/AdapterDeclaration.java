package com.heyzap.mediation.adapter;

import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.FetchOptions;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.common.models.FetchResult;

/**
 * What the mediation asks of a network adapter.
 */
public interface AdapterDeclaration {

    String getCanonicalName();

    /**
     * Whether the network is set up to serve any creative type of the request.
     */
    boolean canStart(FetchRequest request);

    boolean isAvailable(FetchRequest request);

    boolean isStarted();

    /**
     * Whether a fetch for the options' creative type is in flight or holds an ad.
     */
    boolean isStartedFor(FetchOptions options);

    void start(FetchOptions options);

    SettableFuture<FetchResult> fetch(FetchOptions options);

}
